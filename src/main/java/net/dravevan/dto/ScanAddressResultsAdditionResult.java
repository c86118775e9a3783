/*
 * Builder-built, getter-only record of counts and the added scan address results from one
 * addition.
 */
package net.dravevan.dto;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import net.dravevan.data.schema.job.scan.ScanAddressResult;

/**
 * A result of adding {@link ScanAddressResult} entries.
 */
@Getter
@ToString
@Builder
public class ScanAddressResultsAdditionResult {

    /**
     * Boxed counts stay null when the builder never sets them.
     */
    private final Long rejectedByLicenseServerCount;
    private final Integer createdCount;
    private final Integer duplicatedCount;
    private final Collection<ScanAddressResult> addedScanAddressResults;
}
