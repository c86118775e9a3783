/*
 * Spring Data repository for the history job retention entity, adding the custom getRetention
 * lookup to the base operations.
 */
package net.dravevan.data.repository.job.retention;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;

import org.springframework.stereotype.Repository;

@Repository
public interface HistoryJobsRetentionRepository extends BaseRepository<HistoryJobsRetention>, HistoryJobsRetentionRepositoryCustom {
}
