/*
 * Builds the PostgreSQL text search by reading each backup's large object and decoding it as UTF-8
 * text before matching. The invert and regex flags choose between LIKE, NOT LIKE and a regex
 * comparison. The resulting predicate goes to the inherited databaseSearchResult; every other
 * query comes unchanged from the default implementation.
 */
package net.dravevan.data.repository.backup;

import com.querydsl.core.types.dsl.BooleanExpression;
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
 * Unique implementations for POSTGRESQL server.
 * <p>
 * Following queries reference Postgres specific query templates
 */
@Repository
public class BackupRepositoryPostgresqlImpl extends BackupRepositoryDefaultImpl {

    @Override
    public BackupSearchResult databaseSearch(@NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter,
                                             @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        QBackupEntity backup = QBackupEntity.backupEntity;

        // Declared as BooleanExpression because like and notLike on a string template return that
        // type, and a boolean template also fits it.
        BooleanExpression searchPredicate = null;

        // lo_get fetches the large object referenced by the column, and convert_from turns it into
        // UTF-8 text. The term is therefore matched as a String, not as bytes. For plain search it
        // is wrapped in % on both sides; for regex search it is passed raw and the template
        // compares regexp_matches with 1 or 0.
        if (!searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            //@formatter:off
             searchPredicate = Expressions.stringTemplate("convert_from(lo_get({0}), 'UTF-8')",
                             backup.bytesBackup)
                     .like("%" + searchSpecs.getSearchTerm() + "%");
            //@formatter:on
        } else if (searchSpecs.isInvertSearch() && !searchSpecs.isRegexSearch()) {
            //@formatter:off
             searchPredicate = Expressions.stringTemplate("convert_from(lo_get({0}), 'UTF-8')",
                             backup.bytesBackup)
                             .notLike("%" + searchSpecs.getSearchTerm() + "%");
            //@formatter:on
        } else if (!searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
            //@formatter:off
            searchPredicate = Expressions.booleanTemplate(
                    "regexp_matches(convert_from(lo_get({0}), 'UTF-8'), {1}) = 1",
                    backup.bytesBackup, searchSpecs.getSearchTerm());
            //@formatter:on
        } else if (searchSpecs.isInvertSearch() && searchSpecs.isRegexSearch()) {
            //@formatter:off
            searchPredicate = Expressions.booleanTemplate(
                    "regexp_matches(convert_from(lo_get({0}), 'UTF-8'), {1}) = 0",
                    backup.bytesBackup, searchSpecs.getSearchTerm());
            //@formatter:on
        }

        // Each combination of the two flags sets the predicate in exactly one branch before it is
        // handed to the shared result builder.
        return super.databaseSearchResult(searchPredicate, deviceFilter, backupFilter, pageable, ownerIdentity);
    }
}
