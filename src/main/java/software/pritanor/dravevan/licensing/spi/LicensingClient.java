/*
 * Declares what a licensing client offers the rest of the program: a server health check, the
 * latest product version, and validating, refreshing and syncing a license key, plus adding,
 * removing and updating devices and zones under that key. Apart from the health check and version
 * lookup, every call declares the same three checked exceptions. Callers must therefore handle a
 * rejected key, a failed exchange and an unreachable server as separate cases.
 */
package software.pritanor.dravevan.licensing.spi;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.zone.ProxyType;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensesing.api.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneAdditionResponse;
import software.pritanor.licensesing.api.dravevan.v4.ZoneUpdateResponse;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

public interface LicensingClient {

    /**
     * Declares no checked exceptions, so callers get only a yes-or-no answer about the server,
     * with no cause attached.
     */
    boolean healthCheck();

    /**
     * An empty Optional is how this reports that no version was obtained; no checked exceptions
     * are declared.
     */
    Optional<ProductVersionDto> getLatestVersion();

    /**
     * Returns nothing, so a key that fails validation is reported only through the thrown
     * exceptions, LicenseKeyException among them.
     */
    void validateLicenseKey(@NonNull String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    KeyRefreshResponse refresh(@NonNull String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    KeySyncResponse sync(@NonNull String licenseKey)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    DevicesAdditionResponse deviceAddition(@NonNull String licenseKey, @NonNull Collection<DevicesAdditionRequest.Zone> zones)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    void deviceRemoval(@NonNull String licenseKey, @NonNull Set<String> deviceIds)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    DeviceUpdateResponse deviceUpdate(@NonNull String licenseKey, @NonNull String deviceId, String name, String description)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /**
     * Unlike the other device and zone calls, this takes no separate license key; everything the
     * update needs travels in the request object.
     */
    MultiDeviceUpdateResponse devicesUpdate(@NonNull MultiDeviceUpdateRequest request)
            throws ServerUnreachableException, CommunicationException, LicenseKeyException;

    ZoneAdditionResponse zoneAddition(@NonNull String licenseKey, @NonNull String zoneId, @NonNull String zoneName, @NonNull ProxyType proxyType)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    ZoneRemovalResponse zoneRemoval(@NonNull String licenseKey, @NonNull String zoneId, String zoneName)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    ZoneUpdateResponse zoneUpdate(@NonNull String licenseKey, @NonNull String zoneId, String name, String description, ProxyType proxyType)
            throws LicenseKeyException, CommunicationException, ServerUnreachableException;
}
