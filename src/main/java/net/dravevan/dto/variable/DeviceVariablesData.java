/*
 * Pairs one device identifier with the set of variables read for it, and of() is the public way to
 * create it. The set reference is stored exactly as passed in, so later changes made through the
 * caller's reference show up here. Variables that differ only in value count as duplicates within
 * it.
 */
package net.dravevan.dto.variable;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * Device Variables Data class encapsulating a device identifier and its set of variables
 */
@Data
public class DeviceVariablesData implements Serializable {

    private static final long serialVersionUID = -2801208320173311272L;

    private final DeviceIdentifier deviceIdentifier;

    private final Set<DeviceVariable> deviceVariables;

    private DeviceVariablesData() {

        this.deviceIdentifier = null;
        this.deviceVariables = null;
    }

    private DeviceVariablesData(final DeviceIdentifier deviceIdentifier, final Set<DeviceVariable> deviceVariables) {
        this.deviceIdentifier = deviceIdentifier;
        this.deviceVariables = deviceVariables;
    }

    public static DeviceVariablesData of(final DeviceIdentifier deviceIdentifier,
            final Set<DeviceVariable> deviceVariables) {

        return new DeviceVariablesData(deviceIdentifier, deviceVariables);
    }
}
