/*
 * Pages and counts scan history jobs with or without a filter string, so a page and its total can
 * share one filter. Also deletes jobs older than a given time.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.data.schema.job.scan.ScanHistoryJob;

import org.springframework.data.domain.Pageable;

public interface NetworkScanHistoryRepositoryCustom {

    List<ScanHistoryJob> pageScanJobs(String filter, Pageable pageable);

    List<ScanHistoryJob> pageScanJobs(Pageable pageable);

    int countScanJobs(String filter);

    int countScanJobs();

    int deleteHistoryJobOlderThan(long time);

}
