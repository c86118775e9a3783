/*
 * Spring Data repository for PushHistoryJob that combines the BaseRepository operations with the
 * custom search, paging, lookup and cleanup queries.
 */
package net.dravevan.data.repository.job.push.history_job;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushHistoryJob;

import org.springframework.stereotype.Repository;

@Repository
public interface PushHistoryJobRepository extends BaseRepository<PushHistoryJob>, PushHistoryJobRepositoryCustom {
}
