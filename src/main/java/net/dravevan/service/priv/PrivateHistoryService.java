package net.dravevan.service.priv;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wrapper service for all history logic.
 * Contains all historic counterparts for all job types, includes
 * search for history job logs.
 */
@Transactional(readOnly = true)
public interface PrivateHistoryService extends PrivateService {

    /**
     * Retrieves all succeeded import job histories of a device based on a search term.
     *
     * @param device     for which we want the histories
     * @param searchTerm to be used for device search
     * @param page       request handler
     * @return list of paginated device history job entities
     */
    List<DeviceHistoryJobEntity> pageSucceedHistoryJobs(@NonNull Identity device,
                                                        String searchTerm,
                                                        @NonNull Pageable page);

    /**
     * Counts all succeeded import device history jobs
     *
     * @param device     for which user wants to count history jobs
     * @param searchTerm used as search term
     * @return number of found history jobs
     */
    long countSucceedHistoryJobs(@NonNull Identity device,
                                 String searchTerm);

    /**
     * Retrieves all failed import job histories of a device based on a search term.
     *
     * @param device     for which we want the histories
     * @param searchTerm to be used for device search
     * @param page       request handler
     * @return list of paginated device history job entities
     */
    List<DeviceHistoryJobEntity> pageFailedHistoryJobs(@NonNull Identity device,
                                                       String searchTerm,
                                                       @NonNull Pageable page);

    /**
     * Counts all failed import job histories of a device based on a search term
     *
     * @param device     for which we want the histories
     * @param searchTerm to be used for device search
     * @return number of found history jobs
     */
    long countFailedHistoryJobs(@NonNull Identity device,
                                String searchTerm);

    /**
     * Get all {@link ImportHistoryJob} for {@link GroupEntity} that is purged from job log entries.
     *
     * @param group      {@link GroupEntity} to get {@link ImportHistoryJob} for
     * @param searchTerm used for filtering names
     * @param page       requested result handler
     * @return list of {@link ImportHistoryJob} which job log finished successfully
     */
    List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull GroupEntity group,
                                                              String searchTerm,
                                                              @NonNull Pageable page);

    /**
     * Count all {@link ImportHistoryJob} for {@link GroupEntity} that is purged from job log entries.
     *
     * @param group      {@link GroupEntity} to get {@link ImportHistoryJob} for
     * @param searchTerm used for filtering names
     * @return number of {@link ImportHistoryJob} which job log finished successfully
     */
    long countAndSearchSucceedHistoryJobs(@NonNull GroupEntity group,
                                          String searchTerm);

    /**
     * Get all {@link ImportHistoryJob} for {@link GroupEntity} that is purged from job log entries.
     *
     * @param group      {@link GroupEntity} to get {@link ImportHistoryJob} for
     * @param searchTerm used for filtering names
     * @param page       requested result handler
     * @return list of {@link ImportHistoryJob} which job log finished with error or failed
     */
    List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull GroupEntity group,
                                                          String searchTerm,
                                                          @NonNull Pageable page);

    /**
     * Count all {@link ImportHistoryJob} for {@link GroupEntity} that is purged from job log entries.
     *
     * @param group      {@link GroupEntity} to get {@link ImportHistoryJob} for
     * @param searchTerm used for filtering names
     * @return number of {@link ImportHistoryJob} which job log finished with error or failed
     */
    long countAndSearchFailedHistoryJobs(@NonNull GroupEntity group,
                                         String searchTerm);

    /**
     * Retrieves all Scan job histories based on a search term.
     *
     * @param searchTerm to be used for job search
     * @param page       request handler
     * @return list of paginated scan job history entities
     */
    List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchTerm,
                                                     @NonNull Pageable page);

    /**
     * Count all {@link ScanHistoryJob} that match the searchPhrase
     *
     * @param searchTerm used for searching scan job name
     * @return number of {@link ScanHistoryJob}
     */
    long countAndSearchScanHistoryJobs(String searchTerm);

    /**
     * Retrieves all Push job histories based on a search term
     *
     * @param searchTerm used for searching push job name
     * @param page       request handler
     * @return page of push job histories {@link PushHistoryJob}
     */
    List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchTerm,
                                                     @NonNull Pageable page);

    long countAndSearchPushHistoryJobs(String searchTerm);
}
