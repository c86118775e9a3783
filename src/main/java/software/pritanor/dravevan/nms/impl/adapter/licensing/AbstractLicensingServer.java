/*
 * Sends the device licensing changes a local system needs to a licensing client and turns the
 * replies into per-zone sets of device action records. Each of doCreate, doUpdate and doDelete
 * picks local devices with a different LocalDevice predicate through findDevices, returns an empty
 * set when no device matches, and otherwise calls the client and records an action and result per
 * device. Client exceptions are not caught here, so they reach the caller. merge folds one such
 * zone set into another by zone uuid, and the licensing client is the only state the methods
 * share.
 */
package software.pritanor.dravevan.nms.impl.adapter.licensing;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.experimental.SuperBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.licensesing.api.dravevan.v3.DeviceUpdateResponse;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.nms.impl.sync_operation.Action;
import software.pritanor.dravevan.nms.impl.sync_operation.ActionResult;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalDevice;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalZone;
import software.pritanor.dravevan.nms.impl.sync_operation.RequiredAction;

@SuperBuilder
abstract class AbstractLicensingServer {

    /**
     * Lombok checks this at build time, so building a subclass without a licensing client throws
     * NullPointerException.
     */
    @NonNull
    private final LicensingClient licensingClient;

    /**
     * Sends every zone needing addition in a single deviceAddition request and maps each zone of
     * the response to a LicensingZone.
     */
    protected Set<LicensingZone> doCreate(LocalSystem localSystem) throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires addition on licensing server");
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseAddition);

        // Counts devices, not zones, so zones that come back holding no devices still lead to the
        // early return and no client call.
        int additionRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        if (additionRequireDeviceCount == 0) {
            log.debug("Found '0' devices that requires addition");
            return new HashSet<>(); //nothing to do
        } else {
            log.debug("Found '{}' device(s) that requires addition", additionRequireDeviceCount);
        }

        // Addresses are collected into a set, so two devices sharing an address are requested
        // once.
        Set<DevicesAdditionRequest.Zone> deviceAdditionZones = localZones.stream().map(this::mapToDeviceAdditionZone).collect(Collectors.toSet());

        DevicesAdditionResponse devicesAdditionResponse = licensingClient.deviceAddition(localSystem.getLicenseKey(), deviceAdditionZones);
        log.debug("Addition response '{}'", devicesAdditionResponse);

        Set<LicensingZone> licensingZones = Sets.newHashSet();

        // Iterates the response zones, so a local zone the server leaves out of its response gets
        // no LicensingZone at all.
        for (DevicesAdditionResponse.Zone zone : devicesAdditionResponse.getZones()) {

            Set<LicensingDeviceAction> deviceActionRecords = Sets.newHashSet();

            if (zone.isOk()) {

                zone.getApprovedDevices()
                        .stream()
                        .map(d -> LicensingDeviceAction.newInstance(d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.APPROVED))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));

            } else if (zone.getDenialReason() == DevicesAdditionResponse.ZoneDenialReason.ZONE_NOT_FOUND) {

                // Devices the server listed for a missing zone are still recorded, but with
                // ZONE_NOT_FOUND instead of APPROVED.
                zone.getApprovedDevices()
                        .stream()
                        .map(d -> LicensingDeviceAction.newInstance(d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.ZONE_NOT_FOUND))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));

            } else if (zone.getDenialReason() == DevicesAdditionResponse.ZoneDenialReason.NO_FREE_LICENSES_AVAILABLE) {

                // Approved devices are recorded as APPROVED through peek and also keyed by uuid;
                // toMap throws IllegalStateException if two approved devices share a uuid.
                Map<String, LicensingDeviceAction> licensingDeviceActions = zone.getApprovedDevices().stream()
                        .map(d -> LicensingDeviceAction.newInstance(d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.APPROVED))
                        .peek(deviceActionRecords::add)
                        .collect(Collectors.toMap(LicensingDeviceAction::getUuid, Function.identity()));

                // Local devices of the same zone that the server did not approve get
                // NO_LICENSES_AVAILABLE; for example, three local devices with one approved yield
                // one APPROVED and two NO_LICENSES_AVAILABLE records.
                localZones.stream()
                        .filter(z -> Objects.equals(z.getZoneId().getUuid(), zone.getUuid()))
                        .flatMap(z -> z.getDevices().stream())
                        .filter(d -> !licensingDeviceActions.containsKey(d.getUuid()))
                        .map(d -> LicensingDeviceAction
                                .newInstance(d.getUuid(), d.getAddress(), Action.CREATE, ActionResult.NO_LICENSES_AVAILABLE))
                        .collect(Collectors.toCollection(() -> deviceActionRecords));

            } else {
                // An unknown denial reason leaves the zone's record set empty, yet the zone is
                // still added below.
                log.warn("Unable to process device addition response from licensing server '{}'", zone);
            }

            licensingZones.add(LicensingZone.newInstance(zone.getUuid(), deviceActionRecords));
        }

        return licensingZones;

    }

    /**
     * Unlike addition, sends one deviceUpdate call per device in turn; an exception on any device
     * ends the method and the records built so far are not returned.
     */
    protected Set<LicensingZone> doUpdate(LocalSystem localSystem) throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires update on licensing server");
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseUpdate);
        int updateRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        if (updateRequireDeviceCount == 0) {
            log.debug("Found '0' devices that requires update");
            return new HashSet<>(); //nothing to do
        } else {
            log.debug("Found '{}' device(s) that requires update", updateRequireDeviceCount);
        }

        Set<LicensingZone> licensingZones = Sets.newHashSet();

        for (LocalZone localZone : localZones) {

            Set<LicensingDeviceAction> deviceActionRecords = Sets.newHashSet();

            for (LocalDevice localDevice : localZone.getDevices()) {

                log.debug("Updating '{}'", localDevice.getAddress());
                RequiredAction requiredAction = localDevice.getRequiredAction();

                String newAddress = requiredAction.getNewAddress();
                // A null new zone id is passed on as a null uuid, as is a null new address.
                String newZoneUuid = requiredAction.getNewZoneId() == null ? null : requiredAction.getNewZoneId().getUuid();

                DeviceUpdateResponse deviceUpdateResponse = licensingClient.deviceUpdate(
                        localSystem.getLicenseKey(),
                        localDevice.getUuid(),
                        newAddress,
                        newZoneUuid
                );

                log.debug("Update response '{}'", deviceUpdateResponse);

                // Each known denial reason maps to the ActionResult of the same name, recorded as
                // an UPDATE.
                if (deviceUpdateResponse.isOk()) {

                    deviceActionRecords.add(LicensingDeviceAction.newInstance(localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.APPROVED));

                } else if (deviceUpdateResponse.getDenialReason() == DeviceUpdateResponse.UpdateDenialReason.ZONE_NOT_FOUND) {

                    deviceActionRecords.add(LicensingDeviceAction.newInstance(localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.ZONE_NOT_FOUND));

                } else if (deviceUpdateResponse.getDenialReason() == DeviceUpdateResponse.UpdateDenialReason.DEVICE_NOT_FOUND) {

                    deviceActionRecords.add(LicensingDeviceAction.newInstance(localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.DEVICE_NOT_FOUND));

                } else if (deviceUpdateResponse.getDenialReason() == DeviceUpdateResponse.UpdateDenialReason.DEVICE_ALREADY_EXIST) {

                    deviceActionRecords.add(LicensingDeviceAction.newInstance(localDevice.getUuid(), localDevice.getAddress(), Action.UPDATE, ActionResult.DEVICE_ALREADY_EXIST));

                } else {
                    // A device with an unknown denial reason gets no record, though its zone is
                    // still added.
                    log.warn("Unable to process device update response from licensing server '{}'", deviceUpdateResponse);
                }

            }

            // The zone is keyed by the local zone uuid and added even when no device produced a
            // record.
            licensingZones.add(LicensingZone.newInstance(localZone.getZoneId().getUuid(), deviceActionRecords));
        }

        return licensingZones;
    }

    /**
     * Removes all matching devices across zones in one deviceRemoval call and ignores its return
     * value, so every device is recorded as an approved DELETE once the call returns without
     * throwing.
     */
    protected Set<LicensingZone> doDelete(LocalSystem localSystem) throws ServerUnreachableException, LicenseKeyException, CommunicationException {

        log.debug("Looking for device(s) that requires deletion on licensing server");
        Set<LocalZone> localZones = localSystem.findDevices(LocalDevice::requiresLicenseDeletion);

        int deletionRequireDeviceCount = localZones.stream()
                .mapToInt(z -> z.getDevices().size())
                .sum();

        if (deletionRequireDeviceCount == 0) {
            log.debug("Found '0' devices that requires deletion");
            return new HashSet<>(); //nothing to do
        } else {
            log.debug("Found '{}' device(s) that requires deletion", deletionRequireDeviceCount);
        }

        // Uuids are gathered into a set, so a device listed in two zones is sent once.
        Set<String> deviceUuids = localZones.stream()
                .flatMap(z -> z.getDevices().stream())
                .map(LocalDevice::getUuid)
                .collect(Collectors.toSet());

        licensingClient.deviceRemoval(localSystem.getLicenseKey(), deviceUuids);

        return localZones.stream().map(this::mapToLicensingZone).collect(Collectors.toSet());
    }

    /**
     * Mutates primaryZones in place, so it must be a modifiable set; a zone uuid already present
     * is merged through LicensingZone.merge, while a new uuid adds the zone as is.
     */
    protected void merge(Set<LicensingZone> primaryZones, Set<LicensingZone> additionalZones) {

        // toMap throws IllegalStateException if primaryZones holds two zones with the same uuid.
        Map<String, LicensingZone> zoneMap = primaryZones.stream()
                .collect(Collectors.toMap(LicensingZone::getUuid, Function.identity()));

        for (LicensingZone additionalZone : additionalZones) {

            LicensingZone primaryZone = zoneMap.get(additionalZone.getUuid());
            if (primaryZone == null) {
                primaryZones.add(additionalZone);
            } else {
                primaryZone.merge(additionalZone);
            }
        }
    }

    /**
     * Builds the deletion record for one local zone, keeping the zone uuid.
     */
    private LicensingZone mapToLicensingZone(LocalZone z) {
        return LicensingZone.newInstance(z.getZoneId().getUuid(), mapDevices(z.getDevices()));
    }

    private Set<LicensingDeviceAction> mapDevices(Set<LocalDevice> devices) {
        return devices.stream()
                .map(d -> LicensingDeviceAction.newInstance(d.getUuid(), d.getAddress(), Action.DELETE, ActionResult.APPROVED))
                .collect(Collectors.toSet());
    }

    /**
     * Builds the addition request entry for one local zone from its uuid and its devices'
     * addresses; device uuids are not sent.
     */
    private DevicesAdditionRequest.Zone mapToDeviceAdditionZone(LocalZone localZone) {

        Set<String> addresses = localZone.getDevices().stream()
                .map(LocalDevice::getAddress)
                .collect(Collectors.toSet());

        return DevicesAdditionRequest.Zone.builder()
                .zoneUuid(localZone.getZoneId().getUuid())
                .addresses(addresses)
                .build();
    }

    private static final Logger log = LoggerFactory.getLogger(AbstractLicensingServer.class);
}
