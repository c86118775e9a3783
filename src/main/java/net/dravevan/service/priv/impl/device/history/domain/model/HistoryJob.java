/*
 * An immutable model of a device history job: a creation time in epoch seconds, an optional
 * message and a required status. The three predicates test the status against one enum constant
 * each.
 */
package net.dravevan.service.priv.impl.device.history.domain.model;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.device.DeviceJobStatus;

@RequiredArgsConstructor
public class HistoryJob {

    private final Long createTime;
    private final String message;
    @NonNull
    private final DeviceJobStatus deviceJobStatus;

    public boolean isUnknown() {
        return DeviceJobStatus.UNKNOWN == deviceJobStatus;
    }

    public boolean isSuccessful() {
        return DeviceJobStatus.SUCCESSFUL == deviceJobStatus;
    }

    public boolean isFailed() {
        return DeviceJobStatus.FAILED == deviceJobStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    public DeviceJobStatus getDeviceJobStatus() {
        return deviceJobStatus;
    }

}
