/*
 * Immutable value built with its Lombok builder that carries the outcome of push processing for
 * one device: the device, its history job, the push preset and any processing error. No field is
 * checked for null.
 */
package net.dravevan.business.core.specific.operation.push.processor;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.PushPresetEntity;

@Builder
@Getter
@ToString
public class PushProcessingResult {

    private final DeviceEntity device;
    private final PushHistoryJob historyJob;
    private final ProcessingError processingError;
    private final PushPresetEntity pushPreset;

}
