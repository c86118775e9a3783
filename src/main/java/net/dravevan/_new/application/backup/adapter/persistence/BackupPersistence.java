package net.dravevan._new.application.backup.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.domain.BackupModel;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.SearchProcessorException;

/**
 * Persistence port for backups. It finds backups whose text matches a search, with paging over the
 * matched backups only, and it loads the full backup models for a set of ids.
 */
public interface BackupPersistence {

    /**
     * Searches among Backups in the database and returns descriptions in BackupSearchResult of every found match in matched backup.
     *
     * @param request         is the request in which the searched properties are sent. It also contains parameters which affect filtering.
     * @param searchProcessor is the searchProcesor used to find matches in the text
     * @return BackupSearchResult object, which contains information about the Backup, line numbers and text of the line
     */
    BackupSearchResult search(@NonNull BackupSearchRequest request,
                              @NonNull SearchProcessor searchProcessor) throws SearchProcessorException;

    /**
     * Fetches {@link BackupModel} from the persistence store for the provided ids
     */
    Set<BackupModel> getBackupsContent(@NonNull Set<Long> backupIds);
}
