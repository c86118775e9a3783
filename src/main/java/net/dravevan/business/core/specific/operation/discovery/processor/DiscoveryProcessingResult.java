/*
 * Immutable, builder-made outcome of one discovery result: the device (null if not found), the
 * saved history job (null when none was made) and any processing error (null on success).
 */
package net.dravevan.business.core.specific.operation.discovery.processor;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

@Getter
@ToString
@Builder
public final class DiscoveryProcessingResult {
    private final DeviceEntity device;
    private final DeviceHistoryJobEntity historyJob;
    private final ProcessingError processingError;
}
