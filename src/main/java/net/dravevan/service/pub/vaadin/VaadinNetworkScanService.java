/*
 * Manages scan presets for the Vaadin UI. It creates, updates, removes and clones them, runs and
 * stops scans, pages the address results of a preset, and adds a list of results for a user.
 */
package net.dravevan.service.pub.vaadin;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.dto.ScanAddressResultsAdditionResult;
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

public interface VaadinNetworkScanService extends PublicService {

    ScanPreset createScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    ScanPreset updateScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    void removeScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    ScanPreset cloneScanPreset(@NonNull ScanPreset scanPreset, @NonNull String cloneName, @NonNull DravevanUser user) throws ServiceException;

    /**
     * The future carries no value, so it only tells the caller when the run completes or fails.
     * stopScan reports its outcome as a boolean.
     */
    ListenableFuture<Void> runScan(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user);

    boolean stopScan(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user);

    /**
     * Each preset is paired with its current operation state, so the UI reads both in one call.
     */
    Set<Tuple<ScanPreset, NetworkScanOperationState>> getScanPresets();

    List<ScanAddressResult> pageScanAddressResults(@NonNull ScanPreset scanPreset, String filter, @NonNull Pageable pageable);

    /**
     * The count returns int rather than long, and it takes the same preset and filter as the page
     * method.
     */
    int countScanAddressResults(@NonNull ScanPreset scanPreset, String filter);

    ScanAddressResultsAdditionResult addScanAddressResults(@NonNull List<ScanAddressResult> addressResults, @NonNull DravevanUser user) throws ServiceException;
}
