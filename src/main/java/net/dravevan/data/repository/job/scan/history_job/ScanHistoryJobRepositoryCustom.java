package net.dravevan.data.repository.job.scan.history_job;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.springframework.data.domain.Pageable;

/**
 * Custom ScanHistoryJob repository interface.
 *
 */
public interface ScanHistoryJobRepositoryCustom {

    /**
     * Provides scan history jobs.
     *
     * @param pageable paging and ordering
     * @return list of requested scan history jobs
     */
    List<ScanHistoryJob> pageScanJobs(Pageable pageable);

    /**
     * Counts scan history jobs that match searchText.
     *
     * @param searchText search text.
     * @return number of scan history jobs.
     */
    long count(@NonNull String searchText);

    /**
     * Provides scan history jobs.
     *
     * @param searchText search text
     * @param pageable   paging and ordering
     * @return list of requested scan history jobs
     */
    List<ScanHistoryJob> pageScanJobs(String searchText, Pageable pageable);

    /**
     * Find scan history job by name.
     *
     * @param name scan history job name.
     * @return requested scan history job.
     */
    Optional<ScanHistoryJob> findByName(@NonNull String name);

    /**
     * Deletes the scan history jobs created before the provided time point.
     *
     * @param timePoint time point
     * @return number of deleted jobs
     */
    long deleteHistoryJobOlderThan(long timePoint);
}
