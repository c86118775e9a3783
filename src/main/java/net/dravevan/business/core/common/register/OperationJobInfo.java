package net.dravevan.business.core.common.register;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.DeviceState;

/**
 * Immutable class representing information relating to a Core operation job.
 *
 */
@Getter
@Builder
@EqualsAndHashCode(of = "operationUuid")
public class OperationJobInfo {

    /**
     * Equality and hash code use only this field. Entries for different devices of one operation
     * are therefore equal and collapse to one in a set. The builder throws on any null field.
     */
    @NonNull
    private final String operationUuid;

    /**
     * Type of the operation
     */
    @NonNull
    private final OperationType type;

    @NonNull
    private final String deviceUuid;

    /**
     * State of the device in the operation progress
     */
    @NonNull
    private final DeviceState deviceState;

    @Override
    public String toString() {
        return "OperationInfo{" +
                "operationUuid='" + operationUuid + '\'' +
                ", type=" + type +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", deviceState=" + deviceState +
                '}';
    }
}
