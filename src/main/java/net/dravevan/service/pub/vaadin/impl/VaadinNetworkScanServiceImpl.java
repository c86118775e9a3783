/*
 * Forwards each UI request about scan presets, scans and scan results to the private network scan
 * service held in its one final field. Calls that change state log the acting user first. Lombok's
 * @NonNull checks reject a null marked parameter, or a null delegate given to the package-private
 * constructor or builder, with a NullPointerException before any logging or delegation. Only
 * runScan is asynchronous, and it turns the delegate's checked exception into a failed future
 * instead of throwing it.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.dto.ScanAddressResultsAdditionResult;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;

import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Implementation of the public service to be used by the UI, providing all necessary network scan operations as a convenient facade
 * for the UI.
 *
 */
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class VaadinNetworkScanServiceImpl implements VaadinNetworkScanService {

    /**
     * Private service to be used by this implementation facade
     */
    @NonNull
    private final PrivateNetworkScanService privateNetworkScanService;

    @Override
    public ScanPreset createScanPreset(@NonNull final ScanPreset preset, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // The log line is written before delegation, so it appears even when the private service
        // then throws ServiceException.
        log.info("User '{}' creating new '{}'", dravevanUser.getUsername(), preset);
        return this.privateNetworkScanService.createScanPreset(preset, dravevanUser);
    }

    @Override
    public ScanPreset updateScanPreset(@NonNull final ScanPreset preset, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' updating new '{}'", dravevanUser.getUsername(), preset);
        return this.privateNetworkScanService.updateScanPreset(preset, dravevanUser);
    }

    @Override
    public void removeScanPreset(@NonNull final ScanPreset preset, @NonNull final DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' deleting new '{}'", dravevanUser.getUsername(), preset);
        this.privateNetworkScanService.removeScanPreset(preset, dravevanUser);
    }

    @Override
    public ScanPreset cloneScanPreset(@NonNull final ScanPreset preset, @NonNull final String generatedCloneName,
                                      @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // The generated clone name is not checked or changed here; it is logged and passed through
        // as given.
        log.info("User '{}' making network scan preset clone with name '{}' from '{}'", dravevanUser.getUsername(), generatedCloneName,
                preset);
        return this.privateNetworkScanService.cloneScanPreset(preset, generatedCloneName, dravevanUser);
    }

    /**
     * When Spring async processing is enabled and the call goes through the bean proxy, the body
     * runs on an executor thread and the caller gets a future at once.
     */
    @Async
    @Override
    public ListenableFuture<Void> runScan(@NonNull final ScanPreset preset, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' trigger network scan operation with '{}'", dravevanUser.getUsername(), preset);
        try {
            // This is a blocking call on the executor thread, and the future completes only after
            // it returns.
            this.privateNetworkScanService.runScan(preset, dravevanUser);
            return AsyncResult.forValue(null);
        } catch (final ServiceException e) {
            // The ServiceException is stored in the future instead of thrown, so a caller that
            // blocks on get receives it wrapped in an ExecutionException.
            return AsyncResult.forExecutionException(e);
        }
    }

    @Override
    public boolean stopScan(@NonNull final ScanPreset preset, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' stopping network scan operation for '{}'", dravevanUser.getUsername(), preset);
        // The private service's boolean is returned unchanged, and this layer adds no meaning of
        // its own.
        return this.privateNetworkScanService.stopScan(preset, dravevanUser);
    }

    @Override
    public Set<Tuple<ScanPreset, NetworkScanOperationState>> getScanPresets() {
        return this.privateNetworkScanService.getScanPresets();
    }

    @Override
    public List<ScanAddressResult> pageScanAddressResults(@NonNull final ScanPreset preset, final String searchText,
                                                          @NonNull final Pageable pageable) {
        return this.privateNetworkScanService.pageScanAddressResults(preset, searchText, pageable);
    }

    /**
     * This takes the same preset and searchText as the paging method, so a count can be matched
     * with pages from the same filter.
     */
    @Override
    public int countScanAddressResults(@NonNull final ScanPreset preset, final String searchText) {
        return this.privateNetworkScanService.countScanAddressResults(preset, searchText);
    }

    @Override
    public ScanAddressResultsAdditionResult addScanAddressResults(@NonNull final List<ScanAddressResult> scanAddressResults,
                                                                  @NonNull final DravevanUser dravevanUser) throws ServiceException {
        // Both the list size and the full list are logged. An empty list passes the null check and
        // logs a count of 0.
        log.info("User '{}' creating new '{}' device(s) from '{}'", dravevanUser.getUsername(), scanAddressResults.size(), scanAddressResults);
        return this.privateNetworkScanService.addScanAddressResults(scanAddressResults, dravevanUser);
    }
}
