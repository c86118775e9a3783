/*
 * Immutable outcome of one scan job: any error, the preset found (null if missing or on failure),
 * whether an address result was saved, and the imported device.
 */
package net.dravevan.business.core.specific.operation.scan.processor;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;

@Builder
@Getter
@ToString
public class ScanProcessingResult {

    private final ProcessingError processingError;
    private final ScanPreset preset;
    private final boolean scannedAddressCreated;
    private final DeviceEntity device;
}
