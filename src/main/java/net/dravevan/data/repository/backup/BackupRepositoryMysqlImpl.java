/*
 * Builds the MySQL text search over the backup byte column and leaves every other query to the
 * default implementation. The invert and regex flags together select one of four SQL templates.
 * The chosen template is then passed to the inherited databaseSearchResult together with the
 * device and backup filters, paging and owner.
 */
package net.dravevan.data.repository.backup;

import com.querydsl.core.types.dsl.BooleanTemplate;
import com.querydsl.core.types.dsl.Expressions;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.schema.backup.QBackupEntity;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * @see net.dravevan.data.repository.backup.BackupRepositoryDefaultImpl
 * Unique implementations for MYSQL server.
 * <p>
 * Unique search query
 */
@Repository
public class BackupRepositoryMysqlImpl extends BackupRepositoryDefaultImpl {

    @Override
    public BackupSearchResult databaseSearch(@NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter,
                                             @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        QBackupEntity backup = QBackupEntity.backupEntity;

        // Every combination of the two flags is covered by one branch, so the template is always
        // set before it is passed on.
        BooleanTemplate template = null;
        if (!searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            // The term is surrounded by % and encoded with the platform default charset, so it
            // matches the term anywhere in the stored bytes.
            template = Expressions.booleanTemplate("{0} like {1}",
                    backup.bytesBackup, ("%" + searchSpecs.getSearchTerm() + "%").getBytes());
        } else if (searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            template = Expressions.booleanTemplate("{0} not like {1}",
                    backup.bytesBackup, ("%" + searchSpecs.getSearchTerm() + "%").getBytes());
        } else if (!searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
            // Regex modes pass the raw term without % wrapping, because the pattern itself decides
            // where it may match. A result of 1 means a match.
            template = Expressions.booleanTemplate("regexp({0}, {1}) = 1",
                    backup.bytesBackup, searchSpecs.getSearchTerm().getBytes());
        } else if (searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
            // The inverted regex keeps rows where regexp returns 0, meaning no match.
            template = Expressions.booleanTemplate("regexp({0}, {1}) = 0",
                    backup.bytesBackup, searchSpecs.getSearchTerm().getBytes());
        }

        return super.databaseSearchResult(template, deviceFilter, backupFilter, pageable, ownerIdentity);
    }
}
