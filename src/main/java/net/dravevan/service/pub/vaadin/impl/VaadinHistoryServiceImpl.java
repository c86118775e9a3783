/*
 * A read-only query layer over the private history service: every method forwards its arguments
 * unchanged and returns the delegate's result without logging or transforming it. Queries come in
 * page and count pairs with the same filter, where the page method adds a Pageable and returns a
 * List and the count method returns a long total. Device history jobs are filtered by account
 * identity, import jobs by group, and scan and push jobs by search text alone.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;

import org.springframework.data.domain.Pageable;

@Slf4j
@Builder
public class VaadinHistoryServiceImpl implements VaadinHistoryService {

    /**
     * Required; Lombok's builder throws NullPointerException when it is missing at build().
     */
    @NonNull
    private final PrivateHistoryService privateHistoryService;

    @Override
    public List<DeviceHistoryJobEntity> pageSucceedHistoryJobs(@NonNull Identity accountIdentity,
                                                               String searchText,
                                                               @NonNull Pageable pageable) {
        return privateHistoryService.pageSucceedHistoryJobs(accountIdentity, searchText, pageable);
    }

    /**
     * Takes the same identity and search text as pageSucceedHistoryJobs but no Pageable, giving
     * the total rather than one page.
     */
    @Override
    public long countSucceedHistoryJobs(@NonNull Identity accountIdentity,
                                        String searchText) {
        return privateHistoryService.countSucceedHistoryJobs(accountIdentity, searchText);
    }

    /**
     * Failed-job counterpart of the succeeded pair, with the same identity, search text and paging
     * arguments.
     */
    @Override
    public List<DeviceHistoryJobEntity> pageFailedHistoryJobs(@NonNull Identity accountIdentity,
                                                              String searchText,
                                                              @NonNull Pageable pageable) {
        return privateHistoryService.pageFailedHistoryJobs(accountIdentity, searchText, pageable);
    }

    @Override
    public long countFailedHistoryJobs(@NonNull Identity accountIdentity,
                                       String searchText) {
        return privateHistoryService.countFailedHistoryJobs(accountIdentity, searchText);
    }

    /**
     * Import history scoped to one group; this page method says Successful while its count partner
     * is named countAndSearchSucceedHistoryJobs.
     */
    @Override
    public List<ImportHistoryJob> pageAndSearchSuccessfulHistoryJobs(@NonNull GroupEntity group,
                                                                     String searchText,
                                                                     @NonNull Pageable pageable) {
        return privateHistoryService.pageAndSearchSuccessfulHistoryJobs(group, searchText, pageable);
    }

    @Override
    public long countAndSearchSucceedHistoryJobs(@NonNull GroupEntity group, String searchText) {
        return privateHistoryService.countAndSearchSucceedHistoryJobs(group, searchText);
    }

    /**
     * The group and search text given here should match those passed to
     * countAndSearchFailedHistoryJobs when sizing the same view.
     */
    @Override
    public List<ImportHistoryJob> pageAndSearchFailedHistoryJobs(@NonNull GroupEntity group,
                                                                 String searchText,
                                                                 @NonNull Pageable pageable) {
        return privateHistoryService.pageAndSearchFailedHistoryJobs(group, searchText, pageable);
    }

    @Override
    public long countAndSearchFailedHistoryJobs(@NonNull GroupEntity group, String searchText) {
        return privateHistoryService.countAndSearchFailedHistoryJobs(group, searchText);
    }

    /**
     * Scan and push history take no account or group argument, only the optional search text and,
     * for paging, the Pageable.
     */
    @Override
    public List<ScanHistoryJob> pageAndSearchScanHistoryJob(String searchText, @NonNull Pageable pageable) {
        return privateHistoryService.pageAndSearchScanHistoryJob(searchText, pageable);
    }

    @Override
    public long countAndSearchScanHistoryJobs(String searchText) {
        return privateHistoryService.countAndSearchScanHistoryJobs(searchText);
    }

    /**
     * Mirrors the scan pair for push history jobs, with searchText again passed through unchecked.
     */
    @Override
    public List<PushHistoryJob> pageAndSearchPushHistoryJob(String searchText, @NonNull Pageable pageable) {
        return privateHistoryService.pageAndSearchPushHistoryJob(searchText, pageable);
    }

    @Override
    public long countAndSearchPushHistoryJobs(String searchText) {
        return privateHistoryService.countAndSearchPushHistoryJobs(searchText);
    }
}
