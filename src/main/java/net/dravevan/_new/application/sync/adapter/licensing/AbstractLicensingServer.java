package net.dravevan._new.application.sync.adapter.licensing;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.domain.sync_operation.Action;
import net.dravevan._new.application.sync.domain.sync_operation.ActionResult;
import net.dravevan._new.application.sync.domain.sync_operation.LocalDevice;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;
import net.dravevan._new.application.sync.domain.sync_operation.LocalZone;
import net.dravevan._new.application.sync.domain.sync_operation.RequiredAction;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.LicenseKeyException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;

import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensing_dto.dravevan.v3.DeviceUpdateResponse.UpdateDenialReason;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.licensing_dto.dravevan.v3.DevicesAdditionResponse.ZoneDenialReason;

/**
 * Shared create, update and delete steps against the licensing server. Exceptions from
 * LicensingClient propagate to the caller unchanged.
 */
@Slf4j
@SuperBuilder
abstract class AbstractLicensingServer {

    @NonNull
    private final LicensingClient licensingClient;

    /**
     * Finds any device for the provided {@link LocalSystem} needs to be added to the
     * licensing server and send request to the licensing server.
     * <p>
     * If the request is denied to a zone such as 'NOT_FOUND', such
     * is returned as an individual status to the devices.
     *
     * @param localSystem local system to one find and add devices
     * @return {@link Set} containing individual actions performed on the devices
     * @throws ServerUnreachableException exception thrown in case we fail to establish connection to the licensing server
     * @throws LicenseKeyException        exception thrown in case the license key validation fails
     * @throws CommunicationException     exception thrown in case the machine to machine communication fails
     */
    protected Set<LicensingZone> doCreate(LocalSystem localSystem) throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires addition on licensing server");

        // find devices that requires addition grouped into respective zones
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseAddition);
        // When the total is zero, the server is not contacted at all.
        int additionRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        // there are no devices that requires additions, no further processing required
        if (additionRequireDeviceCount == 0) {
            log.debug("Found '{}' devices that requires addition", 0);
            // Returns a mutable set, because merge adds to primaryZones when this set is passed in
            // that role.
            return new HashSet<>();
        }

        log.debug("Found '{}' device(s) that requires addition", additionRequireDeviceCount);

        // create a request body for the addition request and send it
        Set<DevicesAdditionRequest.Zone> deviceAdditionZones = localZones.stream()
                .map(this::mapToDeviceAdditionZone)
                .collect(Collectors.toSet());

        // One request covers all zones. Devices are sent only as addresses per zone, and the uuids
        // come back in the response.
        DevicesAdditionResponse devicesAdditionResponse = licensingClient.deviceAddition(
                localSystem.getLicenseKey(),
                deviceAdditionZones
        );

        // process server response
        log.debug("Addition response '{}'", devicesAdditionResponse);

        Set<LicensingZone> licensingZones = Sets.newHashSet();
        // Iterates the zones in the server response. A local zone missing from the response gets
        // no LicensingZone.
        for (DevicesAdditionResponse.Zone zone : devicesAdditionResponse.getZones()) {

            Set<LicensingDeviceAction> deviceActionRecords = Sets.newHashSet();

            // Only devices the server listed as approved receive a record here.
            if (zone.isOk()) {
                zone.getApprovedDevices().stream()
                        .map(d -> LicensingDeviceAction.newInstance(
                                d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.APPROVED
                        ))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));
            } else if (zone.getDenialReason() == ZoneDenialReason.ZONE_NOT_FOUND) {
                // The devices the server listed are recorded with ZONE_NOT_FOUND instead of
                // APPROVED.
                zone.getApprovedDevices().stream()
                        .map(d -> LicensingDeviceAction.newInstance(
                                d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.ZONE_NOT_FOUND
                        ))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));
            } else if (zone.getDenialReason() == ZoneDenialReason.NO_FREE_LICENSES_AVAILABLE) {
                // A partial approval. With 5 local devices in the zone and 3 approved, there are 3
                // APPROVED and 2 NO_LICENSES_AVAILABLE records. peek fills deviceActionRecords in
                // the same pass that builds the uuid map. toMap throws IllegalStateException on a
                // duplicate uuid.
                Map<String, LicensingDeviceAction> licensingDeviceActions = zone.getApprovedDevices().stream()
                        .map(d -> LicensingDeviceAction.newInstance(
                                d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.APPROVED
                        ))
                        .peek(deviceActionRecords::add)
                        .collect(Collectors.toMap(LicensingDeviceAction::getUuid, Function.identity()));

                // Local devices are matched to this response zone by zone uuid. Devices are
                // excluded by uuid if already approved.
                localZones.stream()
                        .filter(z -> Objects.equals(z.getZoneId().getUuid(), zone.getUuid()))
                        .flatMap(z -> z.getDevices().stream())
                        .filter(d -> !licensingDeviceActions.containsKey(d.getUuid()))
                        .map(d -> LicensingDeviceAction.newInstance(
                                d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.NO_LICENSES_AVAILABLE
                        ))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));
            } else {
                // An unrecognised reason still adds the zone below, with an empty action set.
                log.warn("Unable to process device addition response from licensing server '{}'", zone);
            }

            licensingZones.add(LicensingZone.newInstance(zone.getUuid(), deviceActionRecords));
        }

        return licensingZones;
    }

    /**
     * Method updates all of the devices that requires update, one by one.
     *
     * @param localSystem local system containing device that requires update
     * @return {@link Set} of {@link LicensingZone} containing update actions
     * performed on the remote licensing server instance.
     * @throws ServerUnreachableException exception thrown in case we fail to establish connection to the licensing server
     * @throws LicenseKeyException        exception thrown in case the license key validation fails
     * @throws CommunicationException     exception thrown in case the machine to machine communication fails
     */
    protected Set<LicensingZone> doUpdate(LocalSystem localSystem)
        throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires update on licensing server");

        // find devices that requires update grouped into respective zones
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseUpdate);
        int updateRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        // there are no devices that requires update, no further processing required
        if (updateRequireDeviceCount == 0) {
            log.debug("Found '{}' devices that requires update", 0);
            return new HashSet<>();
        }

        log.debug("Found '{}' device(s) that requires update", updateRequireDeviceCount);

        Set<LicensingZone> licensingZones = Sets.newHashSet();
        // One server call per device, sequentially. An exception from any call aborts the method,
        // and the records gathered so far are not returned.
        for (LocalZone localZone : localZones) {

            Set<LicensingDeviceAction> deviceActionRecords = Sets.newHashSet();

            for (LocalDevice localDevice : localZone.getDevices()) {
                log.debug("Updating '{}'", localDevice.getAddress());
                RequiredAction requiredAction = localDevice.getRequiredAction();
                String newAddress = requiredAction.getNewAddress();
                // Null is passed when the device has no new zone.
                String newZoneUuid = requiredAction.getNewZoneId() == null ? null : requiredAction.getNewZoneId().getUuid();

                DeviceUpdateResponse deviceUpdateResponse = licensingClient.deviceUpdate(
                        localSystem.getLicenseKey(),
                        localDevice.getUuid(),
                        newAddress,
                        newZoneUuid
                );

                log.debug("Update response '{}'", deviceUpdateResponse);

                if (deviceUpdateResponse.isOk()) {
                    deviceActionRecords.add(LicensingDeviceAction.newInstance(
                            localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.APPROVED
                    ));
                } else if (deviceUpdateResponse.getDenialReason() == UpdateDenialReason.ZONE_NOT_FOUND) {
                    deviceActionRecords.add(LicensingDeviceAction.newInstance(
                            localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.ZONE_NOT_FOUND
                    ));
                } else if (deviceUpdateResponse.getDenialReason() == UpdateDenialReason.DEVICE_NOT_FOUND) {
                    deviceActionRecords.add(LicensingDeviceAction.newInstance(
                            localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.DEVICE_NOT_FOUND
                    ));
                } else if (deviceUpdateResponse.getDenialReason() == UpdateDenialReason.DEVICE_ALREADY_EXIST) {
                    deviceActionRecords.add(LicensingDeviceAction.newInstance(
                            localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.DEVICE_ALREADY_EXIST
                    ));
                } else {
                    // No record is added for this device, but its zone is still added below.
                    log.warn("Unable to process device update response from licensing server '{}'", deviceUpdateResponse);
                }
            }

            // Keyed by the local zone uuid. doCreate instead keys by the uuid in the server
            // response.
            licensingZones.add(LicensingZone.newInstance(localZone.getZoneId().getUuid(), deviceActionRecords));
        }

        return licensingZones;
    }

    /**
     * Finds any device for the provided {@link LocalSystem} needs to be removed from the
     * licensing server and send request to the licensing server all at once.
     * If the request succeeds, then all of those devices are appended
     * to the resulting {@link Set}.
     *
     * @param localSystem local system to find all devices that requires removal
     * @return {@link Set} containing individual actions performed on the devices
     * @throws ServerUnreachableException exception thrown in case we fail to establish connection to the licensing server
     * @throws LicenseKeyException        exception thrown in case the license key validation fails
     * @throws CommunicationException     exception thrown in case the machine to machine communication fails
     */
    protected Set<LicensingZone> doDelete(LocalSystem localSystem)
        throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires deletion on licensing server");

        // find devices that requires deletion grouped into respective zones
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseDeletion);
        int deletionRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        // there are no devices that requires deletion, no further processing required
        if (deletionRequireDeviceCount == 0) {
            log.debug("Found '{}' devices that requires deletion", 0);
            return new HashSet<>();
        }

        log.debug("Found '{}' device(s) that requires deletion", deletionRequireDeviceCount);

        // create a request body for the deletion request and send it
        Set<String> deviceUuids = localZones.stream()
                .flatMap(z -> z.getDevices().stream())
                .map(LocalDevice::getUuid)
                .collect(Collectors.toSet());

        // The call's return value is not used. If no exception is thrown, every device is recorded
        // as an approved DELETE.
        licensingClient.deviceRemoval(localSystem.getLicenseKey(), deviceUuids);

        return localZones.stream()
                .map(this::mapToLicensingZone)
                .collect(Collectors.toSet());
    }

    /**
     * Mutates primaryZones in place, matching zones by uuid. Unmatched additional zones are added,
     * and matched ones are merged into the existing instance. zoneMap is built once, so zones
     * added during the loop are not looked up again. Duplicate uuids in primaryZones make toMap
     * throw IllegalStateException.
     */
    protected void merge(Set<LicensingZone> primaryZones, Set<LicensingZone> additionalZones) {

        Map<String, LicensingZone> zoneMap = primaryZones.stream()
                .collect(Collectors.toMap(LicensingZone::getUuid, Function.identity()));

        for (LicensingZone additionalZone : additionalZones) {

            LicensingZone primaryZone = zoneMap.get(additionalZone.getUuid());
            if (primaryZone == null) {
                primaryZones.add(additionalZone);
                continue;
            }

            primaryZone.merge(additionalZone);
        }
    }

    private LicensingZone mapToLicensingZone(LocalZone z) {
        return LicensingZone.newInstance(z.getZoneId().getUuid(), mapDevices(z.getDevices()));
    }

    private Set<LicensingDeviceAction> mapDevices(Set<LocalDevice> devices) {
        return devices.stream()
                .map(d -> LicensingDeviceAction
                        .newInstance(d.getUuid(), d.getAddress(), Action.DELETE, ActionResult.APPROVED)
                )
                .collect(Collectors.toSet());
    }

    private DevicesAdditionRequest.Zone mapToDeviceAdditionZone(LocalZone localZone) {
        // Collected into a set, so duplicate addresses within a zone are sent once.
        Set<String> addresses = localZone.getDevices().stream()
                .map(LocalDevice::getAddress)
                .collect(Collectors.toSet());

        return DevicesAdditionRequest.Zone.builder()
                .zoneUuid(localZone.getZoneId().getUuid())
                .addresses(addresses)
                .build();
    }
}
