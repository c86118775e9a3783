/*
 * Spring Data repository for ImportHistoryJob rows, joining the BaseRepository operations with
 * custom paging, counting and purge queries.
 */
package net.dravevan.data.repository.job.sync.import_history_job;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.springframework.stereotype.Repository;

@Repository
public interface ImportHistoryJobRepository extends BaseRepository<ImportHistoryJob>, ImportHistoryJobRepositoryCustom  {



}
