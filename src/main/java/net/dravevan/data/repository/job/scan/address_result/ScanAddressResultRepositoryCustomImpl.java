/*
 * Implements the scan address result operations by forwarding each call, with its arguments
 * unchanged, to another ScanAddressResultRepositoryCustom supplied at construction; no filtering,
 * paging or transaction handling happens here, so all behaviour lives in the delegate.
 */
package net.dravevan.data.repository.job.scan.address_result;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;

import org.springframework.data.domain.Pageable;

public class ScanAddressResultRepositoryCustomImpl implements ScanAddressResultRepositoryCustom {

    @NonNull
    private final ScanAddressResultRepositoryCustom delegate;

    public ScanAddressResultRepositoryCustomImpl(@NonNull ScanAddressResultRepositoryCustom scanAddressResultRepositoryDefaultImpl) {
        this.delegate = scanAddressResultRepositoryDefaultImpl;
    }

    @Override
    public long deleteByScanPreset(@NonNull ScanPreset scanPreset) {
        return delegate.deleteByScanPreset(scanPreset);
    }

    @Override
    public List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, Pageable pageable) {
        return delegate.pageScanAddressResults(preset, pageable);
    }

    /**
     * The search string reaches the delegate as given, whether null, empty or containing
     * wildcards.
     */
    @Override
    public List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, String searchString, Pageable pageable) {
        return delegate.pageScanAddressResults(preset, searchString, pageable);
    }

    @Override
    public long countScanAddressResults(ScanPreset preset) {
        return delegate.countScanAddressResults(preset);
    }

    @Override
    public long countScanAddressResults(ScanPreset preset, String searchString) {
        return delegate.countScanAddressResults(preset, searchString);
    }
}
