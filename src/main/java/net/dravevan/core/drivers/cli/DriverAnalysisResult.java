package net.dravevan.core.drivers.cli;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * How well a device matches a driver, and what the driver found out about it.
 */
@Getter
@Builder
@ToString
public final class DriverAnalysisResult {

    private final int potential;
    private final DeviceVendor vendor;
    private final DeviceType type;
    private final String model;

    /**
     * @return whether the driver identified vendor and type
     */
    public boolean isDiscovered() {
        return vendor != null && type != null;
    }
}
