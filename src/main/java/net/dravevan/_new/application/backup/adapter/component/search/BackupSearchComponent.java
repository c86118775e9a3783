package net.dravevan._new.application.backup.adapter.component.search;

import lombok.NonNull;

import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.BackupSearchResult;

/**
 * Backup's search component is responsible for conducting a backup search based on the given search parameters
 */
public interface BackupSearchComponent {

    /**
     * Method used for searching data in backups using a backup search specification request.
     *
     * @param request A container object holding the specification of what data should be searched and how should the
     *                results look like
     * @return {@link BackupSearchResult} object holding the search results
     */
    BackupSearchResult search(@NonNull BackupSearchRequest request);

    /**
     * Fetch all the data of a search that is not paged
     *
     * @return Unpaged backup search result
     * @throws BackupSearchException when search cannot be executed.
     */
    BackupSearchResult searchAll(@NonNull BackupSearchRequest backupSearchRequest) throws BackupSearchException;
}
