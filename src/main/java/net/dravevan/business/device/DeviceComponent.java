/*
 * Registers requested devices with the licensing server and then stores local records only for the
 * addresses it approves. create runs a fixed sequence: read the zone's license key and UUID, send
 * the distinct addresses to the licensing client, read the group, zone, schedule and account for
 * the new devices, build one DeviceEntity per approved device, save them, publish an ADD event and
 * return the counts. The licensing call is made before local creation data is read or anything is
 * saved. Failures in persistence and licensing calls are wrapped in CreateDeviceException;
 * AdditionResult carries the licensing outcome between the two stages.
 */
package net.dravevan.business.device;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.device.persistence.DeviceAdditionData;
import net.dravevan.business.device.persistence.DeviceComponentPersistence;
import net.dravevan.business.device.persistence.DeviceCreationData;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionRequest;
import software.pritanor.licensesing.api.dravevan.v3.DevicesAdditionResponse;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;

@Builder
public final class DeviceComponent {

    private static final Logger log = LoggerFactory.getLogger(DeviceComponent.class);

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final LicensingClient licensingClient;

    @NonNull
    private final DeviceComponentPersistence persistence;

    /**
     * The {@link #create(CreateDeviceRequest)} method creates local devices based on the
     * provided list of devices ({@link CreateDeviceRequest#newDevices}).
     * <p>
     * @param request carrying all the data necessary for creating new devices
     * @return the result of the create operation including metrics
     * @throws CreateDeviceException if any of the creation stages fails
     */
    public CreateDeviceResult create(final CreateDeviceRequest request) throws CreateDeviceException {
        log.debug("Creating new device(s) '{}' ", request);

        final DeviceAdditionData deviceAdditionData;
        try {
            // Supplies the license key and zone UUID that the licensing request needs.
            deviceAdditionData = persistence.fetchDeviceAdditionData(request.getZoneId());
        } catch (final Exception e) {
            throw new CreateDeviceException("Failed to fetch data for licensing addition", e);
        }

        // Any CreateDeviceException from the licensing stage passes straight through, as does the
        // unchecked UnsupportedOperationException for an unknown denial reason.
        final AdditionResult additionResult = addDevicesToLicensingServer(request, deviceAdditionData);
        log.debug("Device addition result '{}'", additionResult);

        final DeviceCreationData deviceCreationData;
        try {
            deviceCreationData = persistence.fetchDeviceCreationData(request);
        } catch (final Exception e) {
            throw new CreateDeviceException("Failed to fetch data for device addition", e);
        }

        // Only approved devices become entities; rejected addresses are dropped here and survive
        // only as the count in the result.
        final Set<DeviceEntity> devices = createDevices(
                request,
                additionResult.getApprovedDevices(),
                deviceCreationData
        );

        final Set<DeviceEntity> savedDevices;
        try {
            savedDevices = persistence.save(devices);
        } catch (final Exception e) {
            throw new CreateDeviceException("Failed to save new device(s)", e);
        }

        // Published only after save returns, so a failed save publishes no event.
        eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.ADD, devices));

        // The schedule is reported only when at least one device was saved; if the server approved
        // none, the result carries null.
        final ScheduleEntity schedule = savedDevices.isEmpty() ? null : deviceCreationData.getSchedule();

        return CreateDeviceResult.builder()
                .createdDevices(savedDevices)
                .schedule(schedule)
                .rejectedDeviceCount(additionResult.getRejectedDeviceCount())
                .build();
    }

    private AdditionResult addDevicesToLicensingServer(
            final CreateDeviceRequest request,
            final DeviceAdditionData deviceAdditionData
    ) throws
            CreateDeviceException {
        // Collecting into a set collapses repeated addresses, so the server sees each address once
        // and the rejected count is based on distinct addresses.
        final Set<String> addresses = request.getNewDevices()
                .stream()
                .map(NewDevice::getAddress)
                .collect(Collectors.toSet());

        log.debug("Sending device addition request to licensing server, addresses '{}'", addresses);

        // send request to licensing server with the zone UUID and the list of device addresses to add
        final DevicesAdditionResponse devicesAdditionResponse;
        try {
            // Exactly one zone is sent, identified by the UUID from the addition data, with every
            // requested address under the zone's license key.
            devicesAdditionResponse = licensingClient
                    .deviceAddition(deviceAdditionData.getLicenseKey(),
                            Collections.singleton(DevicesAdditionRequest.Zone.builder()
                                    .zoneUuid(deviceAdditionData.getZoneUuid())
                                    .addresses(addresses)
                                    .build()));
        } catch (final LicensingException e) {
            throw new CreateDeviceException("Failed to add device(s) to the licensing server", e);
        }

        log.trace("Device addition response '{}'", devicesAdditionResponse);

        // only a single zone is requested, so only the first returned zone is used
        if (devicesAdditionResponse.getZones().isEmpty()) {
            // An empty zone list is treated as a failure rather than as zero approvals.
            throw new CreateDeviceException("Zone not returned from licensing server");
        }

        // Any further zones in the response are ignored.
        final DevicesAdditionResponse.Zone zone = devicesAdditionResponse.getZones().iterator().next();

        // A non-null denial reason means the whole zone was refused. The two known reasons become
        // CreateDeviceException, and any other value raises the unchecked
        // UnsupportedOperationException.
        if (Objects.nonNull(zone.getDenialReason())) {
            switch (zone.getDenialReason()) {
                case NO_FREE_LICENSES_AVAILABLE:
                    throw new CreateDeviceException("No free licenses to import devices into the zone");
                case ZONE_NOT_FOUND:
                    throw new CreateDeviceException("Zone not found");
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + zone.getDenialReason());
            }
        }

        final Set<DevicesAdditionResponse.Device> approvedDevices = zone.getApprovedDevices();

        // Example: five distinct addresses sent and three approved gives a rejected count of 2.
        final int rejectedDeviceCount = addresses.size() - approvedDevices.size();

        return AdditionResult.builder()
                .approvedDevices(approvedDevices)
                .rejectedDeviceCount(rejectedDeviceCount)
                .build();
    }

    private Set<DeviceEntity> createDevices(
            final CreateDeviceRequest createDeviceRequest,
            final Set<DevicesAdditionResponse.Device> licensingServerDevices,
            final DeviceCreationData databaseData
    ) {
        // Collectors.toMap below throws IllegalStateException when two requested devices share an
        // address, so duplicate addresses fail here, after the licensing call.
        log.trace("Creating new devices for approved device(s) by licensing server");

        // create a map with device address as key so we can later use it to search for missing data.
        final Map<String, NewDevice> deviceMap = createDeviceRequest.getNewDevices()
                .stream()
                .collect(Collectors.toMap(NewDevice::getAddress, d -> d));

        log.trace("NewDevice map '{}'", deviceMap);

        // Sized for the approved devices, which is the most entities this loop can add.
        final Set<DeviceEntity> devices = Sets.newHashSetWithExpectedSize(licensingServerDevices.size());

        for (final DevicesAdditionResponse.Device approvedDevice : licensingServerDevices) {
            // The lookup uses the address the server returned; every approved address must match a
            // requested one, otherwise the descriptor is null and the next calls on it throw
            // NullPointerException.
            final NewDevice newDeviceDescriptor = deviceMap.get(approvedDevice.getAddress());

            log.debug("Creating new device for approved device '{}' using '{}'", approvedDevice, newDeviceDescriptor);

            DeviceEntity device = new DeviceEntity();
            // UUID and address come from the licensing server's answer, while description, remote
            // UUID and managed flag come from the matching request entry.
            device.setUuid(approvedDevice.getUuid());
            device.setAddress(approvedDevice.getAddress());
            device.setDescription(newDeviceDescriptor.getDescription());
            device.setRemoteUuid(newDeviceDescriptor.getRemoteUuid());
            device.setManaged(newDeviceDescriptor.isManaged());
            // Group, zone, schedule and owner are the same objects for every device built in this
            // call, all taken from the single DeviceCreationData.
            device.setGroup(databaseData.getGroup());
            device.setZone(databaseData.getZone());
            // The zone number is copied from the zone as well as keeping the zone reference.
            device.setZoneNumber(databaseData.getZone().getNumber());
            device.setSchedule(databaseData.getSchedule());
            // The flag is read from the request's schedule settings, not from the stored schedule
            // entity.
            device.setTrackDefaultSchedule(createDeviceRequest.getSchedule().isTrackDefaultSchedule());
            device.setOwner(databaseData.getAccount());

            log.trace("New local schema device '{}'", device);

            devices.add(device);
        }

        return devices;
    }

    /**
     * Carries the licensing outcome into create: the approved devices to build and how many
     * addresses were refused.
     */
    @Builder
    private static class AdditionResult {

        private final int rejectedDeviceCount;

        @NonNull
        private final Set<DevicesAdditionResponse.Device> approvedDevices;

        @Override
        public String toString() {
            // Only the approved addresses are printed, joined by commas, to keep log lines short.
            return "AdditionResult{" +
                    "rejectedDeviceCount=" + rejectedDeviceCount +
                    ", approvedDevices=" + approvedDevices.stream().map(DevicesAdditionResponse.Device::getAddress).collect(Collectors.joining(", ")) +
                    '}';
        }

        public int getRejectedDeviceCount() {
            return rejectedDeviceCount;
        }

        @NonNull
        public Set<DevicesAdditionResponse.Device> getApprovedDevices() {
            return approvedDevices;
        }
    }
}
