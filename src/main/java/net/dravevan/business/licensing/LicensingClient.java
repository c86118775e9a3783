package net.dravevan.business.licensing;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.LicenseKeyException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;
import net.dravevan.data.schema.zone.ProxyType;

import software.pritanor.licensing_dto.dravevan.v2.ProductVersionDto;
import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeyRefreshResponse;
import software.pritanor.licensing_dto.dravevan.v3.KeySyncResponse;
import software.pritanor.licensing_dto.dravevan.v3.MultiDeviceUpdateRequest;
import software.pritanor.licensing_dto.dravevan.v3.MultiDeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneRemovalResponse;
import software.pritanor.licensing_dto.dravevan.v3.ZoneUpdateResponse;

public interface LicensingClient {

    /**
     * Reports reachability as a boolean instead of throwing, so it can be polled without exception
     * handling.
     */
    boolean healthCheck();

    /**
     * No result is expressed as an empty Optional, not as an exception.
     */
    Optional<ProductVersionDto> getLatestVersion();

    /**
     * Returns nothing: a valid key is signalled only by the absence of an exception.
     */
    void validateLicenseKey(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Refreshes the license key
    */
    KeyRefreshResponse refresh(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Synchronizes the license key
    */
    KeySyncResponse sync(@NonNull String licenseKey) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Supposed to be used when user adds new devices
    */
    DevicesAdditionResponse deviceAddition(@NonNull String licenseKey, @NonNull Collection<DevicesAdditionRequest.Zone> zones) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Supposed to be used when user removes devices
    */
    void deviceRemoval(@NonNull String licenseKey, @NonNull Set<String> deviceUuids) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Supposed to be used when user updates device name and/or location
    */
    DeviceUpdateResponse deviceUpdate(@NonNull String licenseKey, @NonNull String deviceUuid, String name, String location) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /**
     * Unlike the other calls it takes no separate license key; everything travels in the request
     * object.
     */
    MultiDeviceUpdateResponse devicesUpdate(@NonNull MultiDeviceUpdateRequest request) throws ServerUnreachableException, CommunicationException, LicenseKeyException;

    /*
        Supposed to be used when user adds new zones
    */
    ZoneAdditionResponse zoneAddition(@NonNull String licenseKey, @NonNull String zoneUuid, @NonNull String zoneName, @NonNull ProxyType proxyType) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Supposed to be used when user removes zones
    */
    ZoneRemovalResponse zoneRemoval(@NonNull String licenseKey, @NonNull String zoneIdToBeRemoved, String zoneIdToInheritDevices) throws LicenseKeyException, CommunicationException, ServerUnreachableException;

    /*
        Supposed to be used when user updates a zone name, description or proxy type
    */
    ZoneUpdateResponse zoneUpdate(@NonNull String licenseKey, @NonNull String zoneUuid, String zoneName, String zoneDescription, ProxyType proxyType) throws LicenseKeyException, CommunicationException, ServerUnreachableException;
}
