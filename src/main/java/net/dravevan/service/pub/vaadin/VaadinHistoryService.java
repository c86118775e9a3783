/*
 * Provides paged, searchable reads of job history for the Vaadin UI. Each page method is followed
 * by a count method that takes the same scope and search string, so a grid can fetch its rows and
 * its total. Device jobs are scoped by an Identity and import jobs by a GroupEntity, while scan
 * and push jobs take no scope.
 */
package net.dravevan.service.pub.vaadin;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;

public interface VaadinHistoryService extends PublicService {

    /**
     * Succeeded and failed device jobs are read through separate method pairs rather than through
     * a status argument.
     */
    List<DeviceHistoryJobEntity> pageSucceedHistoryJobs(@NonNull Identity identity, String searchString, @NonNull Pageable pageable);

    long countSucceedHistoryJobs(@NonNull Identity identity, String searchString);

    List<DeviceHistoryJobEntity> pageFailedHistoryJobs(@NonNull Identity identity, String searchString, @NonNull Pageable pageable);

    long countFailedHistoryJobs(@NonNull Identity identity, String searchString);

    List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull GroupEntity syncEntity, String searchString, @NonNull Pageable pageable);

    long countAndSearchSucceedHistoryJobs(@NonNull GroupEntity syncEntity, String searchString);

    List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull GroupEntity syncEntity, String searchString, @NonNull Pageable pageable);

    long countAndSearchFailedHistoryJobs(@NonNull GroupEntity syncEntity, String searchString);

    List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchString, @NonNull Pageable pageable);

    long countAndSearchScanHistoryJobs(String searchString);

    List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchString, @NonNull Pageable pageable);

    long countAndSearchPushHistoryJobs(String searchString);
}
