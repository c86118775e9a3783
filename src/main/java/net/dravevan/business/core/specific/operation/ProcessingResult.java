/*
 * Holds a device entity together with its device history job entity in final fields, built through
 * a Lombok builder.
 */
package net.dravevan.business.core.specific.operation;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

@Getter
@Builder
@ToString
public class ProcessingResult {

    private final DeviceEntity device;
    private final DeviceHistoryJobEntity historyJob;
}
