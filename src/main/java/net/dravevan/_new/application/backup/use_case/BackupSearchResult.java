/*
 * Immutable pairing of a backup search request with one Spring Data page of search-adjusted
 * backups. It is built through Lombok's builder, whose package-private constructor rejects null
 * for either field. Exporters read the page's content and total element count from it.
 */
package net.dravevan._new.application.backup.use_case;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.backup.projection.SearchAdjustedBackup;
import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;

import org.springframework.data.domain.Page;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class BackupSearchResult {

    /**
     * The search request.
     */
    @NonNull
    private final BackupSearchRequest backupSearchRequest;

    /**
     * The search-adjusted backups.
     */
    @NonNull
    private final Page<SearchAdjustedBackup> searchAdjustedBackups;

    /**
     * True when this page holds no backups; it checks only the page content, not the total count
     * across pages.
     */
    public boolean isEmpty() {
        return searchAdjustedBackups.isEmpty();
    }

    @Override
    public String toString() {
        // Prints only the number of backups on this page, not the backups themselves, so log lines
        // stay short.
        return "BackupSearchResult{" +
                "backupSearchRequest=" + backupSearchRequest +
                ", searchAdjustedBackups='" + searchAdjustedBackups.getContent().size() + "' backups" +
                '}';
    }
}
