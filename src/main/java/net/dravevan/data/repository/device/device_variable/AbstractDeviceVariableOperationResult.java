package net.dravevan.data.repository.device.device_variable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Whether a device variable operation may go ahead, with the message that explains it.
 */
@Getter
@EqualsAndHashCode
@ToString
public abstract class AbstractDeviceVariableOperationResult implements IDeviceVariableOperationPermit {

    private final boolean isPermitted;

    private final String errorMessage;

    protected AbstractDeviceVariableOperationResult(final boolean isPermitted, final String errorMessage) {
        this.isPermitted = isPermitted;
        this.errorMessage = errorMessage;
    }
}
