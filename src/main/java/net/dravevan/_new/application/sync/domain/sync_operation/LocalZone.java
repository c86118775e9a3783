/*
 * Holds one zone's local devices and keeps two lookup indexes over them, one by remote UUID and
 * one by address, so that a device reported by the monitoring system can be matched to its local
 * counterpart. The constructor, add and delete change the device set, and each updates both
 * indexes in step with it. A lookup by NMS device tries the remote UUID first and falls back to
 * the address. Equality and hash code use the zone id alone, so two zones with the same id but
 * different devices are equal.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode(of = {"zoneId"})
@Data
public final class LocalZone {

    private final ZoneId zoneId;
    private final Set<LocalDevice> devices;
    // When two devices share a key, the later put wins; values are always devices passed through
    // doLocalDeviceMapping, which rejects null.
    private final Map<String, LocalDevice> remoteDeviceUuidToLocalDeviceMapping = new HashMap<>();
    private final Map<String, LocalDevice> deviceAddressToLocalDeviceMapping = new HashMap<>();
    private final boolean corresponding;

    @NonNull
    public static LocalZone newInstance(@NonNull final ZoneId zoneId,
                                        @NonNull final Set<LocalDevice> localDevices,
                                        final boolean corresponding) {

        return new LocalZone(zoneId, localDevices, corresponding);
    }

    private LocalZone(final ZoneId zoneId, final Set<LocalDevice> localDevices, final boolean corresponding) {
        this.zoneId = zoneId;
        // The set passed in is stored as the same object, so add and delete also change the
        // caller's set.
        this.devices = localDevices;
        this.corresponding = corresponding;

        // Devices are indexed in the set's iteration order; a device with a null UUID or address
        // is left out of that index but can still be found by the other key.
        localDevices.forEach(this::doLocalDeviceMapping);
    }

    public void add(@NonNull final LocalDevice localDevice) {
        devices.add(localDevice);
        doLocalDeviceMapping(localDevice);
    }

    public void delete(final LocalDevice localDevice) {
        devices.removeIf(device -> Objects.equals(device, localDevice));
        removeLocalDeviceMapping(localDevice);
    }

    public Optional<LocalDevice> getLocalDeviceByRemoteUuid(@NonNull final String remoteUuid) {
        if (remoteDeviceUuidToLocalDeviceMapping.containsKey(remoteUuid)) {
            return Optional.ofNullable(remoteDeviceUuidToLocalDeviceMapping.get(remoteUuid));
        } else {
            return Optional.empty();
        }
    }

    public Optional<LocalDevice> getLocalDeviceByAddress(@NonNull final String address) {
        if (deviceAddressToLocalDeviceMapping.containsKey(address)) {
            return Optional.of(deviceAddressToLocalDeviceMapping.get(address));
        } else {
            return Optional.empty();
        }
    }

    // The UUID match wins: once the UUID is indexed, the address is not consulted, even if it
    // points to a different device.
    public Optional<LocalDevice> getLocalDeviceByNmsDevice(@NonNull final NmsDevice nmsDevice) {
        if (remoteDeviceUuidToLocalDeviceMapping.containsKey(nmsDevice.getUuid())) {
            return Optional.ofNullable(remoteDeviceUuidToLocalDeviceMapping.get(nmsDevice.getUuid()));
        } else if (deviceAddressToLocalDeviceMapping.containsKey(nmsDevice.getNmsAddress().getAddress())) {
            return Optional.ofNullable(deviceAddressToLocalDeviceMapping.get(nmsDevice.getNmsAddress().getAddress()));
        } else {
            return Optional.empty();
        }
    }

    public boolean isNotCorresponding() {
        return !corresponding;
    }

    public boolean zoneIdNotEquals(@NonNull final ZoneId zoneId) {
        return !Objects.equals(this.zoneId, zoneId);
    }

    // Builds a new zone with the same id and flag over the devices that pass the filter; the
    // device objects are shared, but the set and both indexes are new, so later add or delete
    // calls on the copy do not reach this zone.
    public LocalZone copy(Predicate<LocalDevice> deviceFilter) {
        Set<LocalDevice> filteredDevices = devices.stream()
                .filter(deviceFilter)
                .collect(Collectors.toSet());

        return newInstance(zoneId, filteredDevices, corresponding);
    }

    private void doLocalDeviceMapping(@NonNull final LocalDevice localDevice) {
        if (localDevice.getRemoteUuid() != null) {
            remoteDeviceUuidToLocalDeviceMapping.put(localDevice.getRemoteUuid(), localDevice);
        }

        if (localDevice.getAddress() != null) {
            deviceAddressToLocalDeviceMapping.put(localDevice.getAddress(), localDevice);
        }
    }

    private void removeLocalDeviceMapping(@NonNull final LocalDevice localDevice) {
        if (localDevice.getAddress() != null) {
            // Two-argument remove clears an entry only while it still points to this device, so a
            // key held by another device with the same address stays.
            deviceAddressToLocalDeviceMapping.remove(localDevice.getAddress(), localDevice);
        }

        if (localDevice.getRemoteUuid() != null) {
            remoteDeviceUuidToLocalDeviceMapping.remove(localDevice.getRemoteUuid(), localDevice);
        }

        // Refills keys freed above from the remaining devices: if A and B share address x and the
        // map holds B, deleting B clears x, and this loop puts x back as A.
        for (LocalDevice device : devices) {
            if (device.getAddress() != null) {
                deviceAddressToLocalDeviceMapping.putIfAbsent(device.getAddress(), device);
            }

            if (device.getRemoteUuid() != null) {
                remoteDeviceUuidToLocalDeviceMapping.putIfAbsent(device.getRemoteUuid(), device);
            }
        }
    }
}
