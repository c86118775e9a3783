package net.dravevan.data.repository.job.scan.history_job;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.springframework.stereotype.Repository;

/**
 * ScanHistoryJob repository interface.
 *
 */
@Repository
public interface ScanHistoryJobRepository extends BaseRepository<ScanHistoryJob>, ScanHistoryJobRepositoryCustom {
}
