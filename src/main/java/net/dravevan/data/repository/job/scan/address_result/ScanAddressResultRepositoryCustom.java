/*
 * Declares preset-scoped operations on scan address results: bulk delete, paged listing and
 * counting, with an address-search variant of each list and count.
 */
package net.dravevan.data.repository.job.scan.address_result;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.job.scan.ScanAddressResult;
import net.dravevan.data.schema.job.scan.ScanPreset;

import org.springframework.data.domain.Pageable;

public interface ScanAddressResultRepositoryCustom {

    /**
     * Returns the number of rows deleted.
     */
    long deleteByScanPreset(@NonNull ScanPreset scanPreset);

    List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, Pageable pageable);

    List<ScanAddressResult> pageScanAddressResults(ScanPreset preset, String searchString, Pageable pageable);

    long countScanAddressResults(ScanPreset preset);

    long countScanAddressResults(ScanPreset preset, String searchString);
}
