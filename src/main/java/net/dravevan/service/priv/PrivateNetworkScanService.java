/*
 * Declares the lifecycle of network scan presets: create, update, clone and remove a ScanPreset,
 * start or stop its scan, then page the ScanAddressResult rows a run produced and add chosen
 * results through addScanAddressResults. Paging pairs pageScanAddressResults with
 * countScanAddressResults called with the same preset and search pattern.
 */
package net.dravevan.service.priv;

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
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;

public interface PrivateNetworkScanService extends PrivateService {

    ScanPreset createScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    ScanPreset updateScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    void removeScanPreset(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    /**
     * The clone receives the name passed here rather than the source preset's name.
     */
    ScanPreset cloneScanPreset(@NonNull ScanPreset scanPreset, @NonNull String name, @NonNull DravevanUser user) throws ServiceException;

    /**
     * runScan declares ServiceException, while stopScan reports a scan that was not running
     * through its boolean result instead of throwing.
     */
    void runScan(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Tries to stop scan which is running for provided {@link ScanPreset}.
     *
     * @param scanPreset scan preset to stop scan
     * @return true if scan was running and is now stopped, false if scan was not running
     */
    boolean stopScan(@NonNull ScanPreset scanPreset, @NonNull DravevanUser user);

    /**
     * Each preset comes paired with its NetworkScanOperationState, so a caller gets presets and
     * their run state in one call.
     */
    Set<Tuple<ScanPreset, NetworkScanOperationState>> getScanPresets();

    List<ScanAddressResult> pageScanAddressResults(@NonNull ScanPreset scanPreset,
                                                   String searchPattern,
                                                   @NonNull Pageable page);

    int countScanAddressResults(@NonNull ScanPreset scanPreset, String searchPattern);

    /**
     * The whole list is added in one call and the outcome comes back as a
     * ScanAddressResultsAdditionResult.
     */
    ScanAddressResultsAdditionResult addScanAddressResults(@NonNull List<ScanAddressResult> results, @NonNull DravevanUser user) throws ServiceException;
}
