package software.pritanor.core_api.operation.discovery.data;

import lombok.Getter;

/**
 * Why the vendor, type and model of a device were not found.
 */
@Getter
public enum DeviceInfoDiscoveryError {
    UNSUPPORTED_DEVICE("Unsupported device");

    private final String description;

    DeviceInfoDiscoveryError(String description) {
        this.description = description;
    }
}
