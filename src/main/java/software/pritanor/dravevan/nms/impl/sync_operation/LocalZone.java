/*
 * Keeps the local devices of one zone with two lookup indexes, one keyed by remote uuid and one by
 * address, so devices reported by the monitoring system can be matched to local ones. The indexes
 * are built from the device set on creation and kept in step by add and delete. Lookups by an
 * NmsDevice try the uuid index first and fall back to the address index. copy builds a new zone
 * whose indexes are rebuilt from the filtered devices.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality and hash code use only zoneId, so two zones with different devices or flags compare
 * equal.
 */
@ToString
@EqualsAndHashCode(of = {"zoneId"})
@Getter
public final class LocalZone {

  // ----------------------------------------------------------------------------------------------------------------------------

  private final ZoneId zoneId;

  // The set given to newInstance is stored as is, not copied, so add and delete change the
  // caller's set and it must be mutable.
  private final Set<LocalDevice> devices;

  // Holds only devices with a non-null remote uuid; when two devices share a uuid the one mapped
  // last wins, which on construction depends on the set's iteration order.
  private final Map<String, LocalDevice> remoteDeviceUuidToLocalDeviceMapping = new HashMap<>();

  private final Map<String, LocalDevice> deviceAddressToLocalDeviceMapping = new HashMap<>();

  private final boolean corresponding;

  // ----------------------------------------------------------------------------------------------------------------------------

  private LocalZone(ZoneId zoneId, Set<LocalDevice> localDevices, boolean corresponding) {

    this.zoneId = zoneId;
    this.devices = localDevices;
    this.corresponding = corresponding;

    // map devices

    localDevices.forEach(this::doLocalDeviceMapping);
  }

  public static @NonNull LocalZone newInstance(@NonNull ZoneId zoneId,
                                               @NonNull Set<LocalDevice> localDevices,
                                               boolean corresponding) {

    return new LocalZone(zoneId, localDevices, corresponding);
  }

  public void add(@NonNull LocalDevice localDevice) {

    this.devices.add(localDevice);
    // Because put overwrites, a newly added device takes over any uuid or address already held by
    // another device.
    this.doLocalDeviceMapping(localDevice);
  }

  public void delete(LocalDevice localDevice) {

    this.devices.removeIf(device -> Objects.equals(device, localDevice));
    // Keys are removed only when they point to this device; another device sharing this address
    // or uuid keeps or takes over the entry.
    this.removeLocalDeviceMapping(localDevice);
  }

  public Optional<LocalDevice> getLocalDeviceByRemoteUuid(@NonNull String remoteUuid) {

    if (this.remoteDeviceUuidToLocalDeviceMapping.containsKey(remoteUuid)) {

      // Values are never null, since only non-null devices are mapped, so this is present whenever
      // the key exists.
      return Optional.ofNullable(this.remoteDeviceUuidToLocalDeviceMapping.get(remoteUuid));
    }

    return Optional.empty();
  }

  public Optional<LocalDevice> getLocalDeviceByAddress(@NonNull String address) {

    if (this.deviceAddressToLocalDeviceMapping.containsKey(address)) {

      return Optional.of(deviceAddressToLocalDeviceMapping.get(address));
    }

    return Optional.empty();
  }

  // A null uuid never matches because null keys are never stored, so such a device is found by
  // address only; an unknown uuid with a known address also returns the device mapped to that
  // address.
  public Optional<LocalDevice> getLocalDeviceByNmsDevice(@NonNull NmsDevice nmsDevice) {

    if (this.remoteDeviceUuidToLocalDeviceMapping.containsKey(nmsDevice.getUuid())) {

      return Optional.ofNullable(this.remoteDeviceUuidToLocalDeviceMapping.get(nmsDevice.getUuid()));
    }

    if (this.deviceAddressToLocalDeviceMapping.containsKey(nmsDevice.getNmsAddress().getAddress())) {

      return Optional.ofNullable(this.deviceAddressToLocalDeviceMapping.get(nmsDevice.getNmsAddress().getAddress()));
    }

    return Optional.empty();
  }

  public boolean isNotCorresponding() {

    return !this.corresponding;
  }

  public boolean zoneIdNotEquals(@NonNull ZoneId zoneId) {

    return !Objects.equals(this.zoneId, zoneId);
  }

  // The LocalDevice objects are shared with this zone; only the set and the indexes are new.
  public LocalZone copy(Predicate<LocalDevice> deviceFilter) {

    final Set<LocalDevice> filteredDevices = this.devices.stream()
        .filter(deviceFilter)
        .collect(Collectors.toSet());

    return newInstance(this.zoneId, filteredDevices, this.corresponding);
  }

  private void doLocalDeviceMapping(@NonNull LocalDevice localDevice) {

    if (localDevice.getRemoteUuid() != null) {

      this.remoteDeviceUuidToLocalDeviceMapping.put(localDevice.getRemoteUuid(), localDevice);
    }

    if (localDevice.getAddress() != null) {

      this.deviceAddressToLocalDeviceMapping.put(localDevice.getAddress(), localDevice);
    }
  }

  private void removeLocalDeviceMapping(@NonNull LocalDevice localDevice) {

    if (localDevice.getAddress() != null) {

      this.deviceAddressToLocalDeviceMapping.remove(localDevice.getAddress(), localDevice);
    }

    if (localDevice.getRemoteUuid() != null) {

      this.remoteDeviceUuidToLocalDeviceMapping.remove(localDevice.getRemoteUuid(), localDevice);
    }

    // When several remaining devices share a freed key, the first one in the set's iteration order
    // gets it.
    for (LocalDevice device : this.devices) {

      if (device.getAddress() != null) {

        this.deviceAddressToLocalDeviceMapping.putIfAbsent(device.getAddress(), device);
      }

      if (device.getRemoteUuid() != null) {

        this.remoteDeviceUuidToLocalDeviceMapping.putIfAbsent(device.getRemoteUuid(), device);
      }
    }
  }
}
