/*
 * Declares the history queries, which split jobs into succeeded and failed, each as a page of
 * entities plus a matching count, optionally narrowed by a search pattern, along with an age-based
 * purge that returns how many rows it removed.
 */
package net.dravevan.data.repository.job.sync.import_history_job;

import java.util.List;

import net.dravevan.data.schema.job.sync.ImportHistoryJob;

import org.springframework.data.domain.Pageable;

public interface ImportHistoryJobRepositoryCustom {

    int deleteHistoryJobOlderThan(long timePoint);

    List<ImportHistoryJob> pageSucceedJobsCustom(Pageable pageable);

    List<ImportHistoryJob> pageSucceedJobsCustom(String search, Pageable pageable);

    long countSucceedJobsCustom();

    long countSucceedJobsCustom(String search);

    List<ImportHistoryJob> pageFailedJobsCustom(Pageable pageable);

    List<ImportHistoryJob> pageFailedJobsCustom(String search, Pageable pageable);

    long countFailedJobsCustom();

    long countFailedJobsCustom(String search);
}
