package net.dravevan.business.device.persistence;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

/**
 * Data container class for device addition data.
 *
 */
@Data
@Builder
public final class DeviceAdditionData {

    // @formatter:off
    @NonNull private final String zoneUuid;
    /**
     * Both fields are null-checked, so build() throws NullPointerException if either one was not
     * supplied.
     */
    @NonNull private final String licenseKey;
    // @formatter:on

}
