/*
 * Bundles one device identifier with its set of variables as a serializable value object compared
 * by both fields.
 */
package software.pritanor.dravevan.persistence.spi.device.variable;

import java.io.Serializable;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;

@Value
@NonFinal
@EqualsAndHashCode
public class DeviceVariablesData implements Serializable {

    private static final long serialVersionUID = -2801208320173311272L;

    DeviceIdentifier deviceIdentifier;
    /**
     * Membership uses DeviceVariable equality, which ignores value, so the set keeps at most one
     * variable per device, key and validity, and two bundles whose variables differ only in value
     * compare equal.
     */
    Set<DeviceVariable> deviceVariables;

    @SuppressWarnings("unused")
    public DeviceVariablesData() {

        this.deviceIdentifier = null;
        this.deviceVariables = null;
    }

    /**
     * The set is stored as passed, not copied, so later changes by the caller show through this
     * object.
     */
    private DeviceVariablesData(final DeviceIdentifier deviceIdentifier, final Set<DeviceVariable> deviceVariables) {

        this.deviceIdentifier = deviceIdentifier;
        this.deviceVariables = deviceVariables;
    }

    public static DeviceVariablesData of(
            final DeviceIdentifier deviceIdentifier,
            final Set<DeviceVariable> deviceVariables) {

        return new DeviceVariablesData(deviceIdentifier, deviceVariables);
    }

}
