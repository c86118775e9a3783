/*
 * Keeps the local zones and devices of one licence key and reconciles them with NMS containers and
 * then with a licensing server's answer. The constructor indexes every zone and device into four
 * lookup maps. addLocalZone and addLocalDevice keep those maps in step whenever sync pulls a zone
 * from persistence or creates a device. sync with an NMS system matches each NMS device by
 * searching in a fixed order, then creates, moves or updates a local device, and can finally mark
 * unmatched ones for deletion. The licensing sync and findDevice resolve devices only through
 * these maps.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingDeviceAction;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingServerSync;
import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingZone;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;

/**
 * Lombok generates getters for every field, including the mutable index maps, plus equals,
 * hashCode and toString over all of them.
 */
@Data
public class LocalSystem {

    private static final Logger log = LoggerFactory.getLogger(LocalSystem.class);


    private final String licenseKey;

    private final DescriptionUpdatePolicy descriptionUpdatePolicy;

    /**
     * Stored as given, not copied; addLocalZone adds to it, so the caller's set must support add.
     */
    private final Set<LocalZone> localZones;

    /**
     * One remote UUID can map to several zones, since the same remote device may be recorded in
     * more than one zone; entries are only ever added here.
     */
    private final Map<String, Set<LocalZone>> remoteDeviceUuidToLocalZoneMapping = new HashMap<>();

    /**
     * Keyed by the local device UUID; a later device with the same UUID replaces the earlier
     * entry.
     */
    private final Map<String, LocalDevice> deviceUuidToLocalDeviceMapping = new HashMap<>();

    /**
     * Only zones with a non-null ZoneId are indexed here and in the UUID map below.
     */
    private final Map<Long, LocalZone> zoneIdToLocalZoneMapping = new HashMap<>();

    /**
     * Used only by the licensing CREATE lookup, which knows the zone UUID but not the numeric id.
     */
    private final Map<String, LocalZone> zoneUuidToLocalZoneMapping = new HashMap<>();


    public static @NonNull LocalSystem newInstance(final @NonNull String licenseKey,
                                                   final @NonNull DescriptionUpdatePolicy policy,
                                                   final @NonNull Set<LocalZone> localZones) {
        return new LocalSystem(licenseKey, policy, localZones);
    }

    private LocalSystem(final String licenseKey,
                        final DescriptionUpdatePolicy descriptionUpdatePolicy,
                        final Set<LocalZone> localZones) {

        this.licenseKey = licenseKey;
        this.descriptionUpdatePolicy = descriptionUpdatePolicy;
        this.localZones = localZones;

        // Indexes must exist before any sync or lookup, because every find method reads the maps
        // rather than scanning localZones.
        this.normalizeLocalData();
    }

    public void sync(final NetworkMonitoringSystem nmsSystem,
                     final SyncOperationPersistence persistence,
                     final boolean delete) throws SyncOperationException {

        LocalZone localZone;

        log.debug("Synchronizing local device(s) with NMS device(s)");

        for (final NmsContainer container : nmsSystem.getContainers()) {
            log.debug("Synchronizing '{}' device(s) in NMS container with zone with id '{}'",
                    container.getDevices().size(), container.getZoneId());

            // A container whose zone is not indexed aborts the whole run; changes already made for
            // earlier containers stay in memory.
            localZone = this.findLocalZone(container.getZoneId())
                    .orElseThrow(() -> new SyncOperationException("Zone not found, ID: " + container.getZoneId()));

            for (final NmsDevice nmsDevice : container.getDevices()) {
                log.debug("Looking for local device to sync with '{}'", nmsDevice);

                if (nmsDevice.hasInvalidAddress()) {
                    log.debug("Skipping synchronization due to invalid address");
                    continue;
                }

                // This first lookup asks the zone itself to match the NMS device, so it works even
                // when the NMS device has no UUID.
                Optional<LocalDevice> localDevice = this.findLocalDeviceInCorrespondingZone(localZone.getZoneId(), nmsDevice);

                // Device was not in the corresponding zone, maybe it has changed the zones lately?
                // Look for it in all other corresponding zones
                if (!localDevice.isPresent() && nmsDevice.getUuid() != null) {
                    // The remaining lookups need the NMS UUID; a device without one goes straight
                    // to creation when this first lookup fails.
                    localDevice = this.findLocalDeviceInOtherCorrespondingZones(nmsDevice.getUuid(), localZone.getZoneId());
                }
                // not found device yet? Look in all non corresponding zones
                if (!localDevice.isPresent() && nmsDevice.getUuid() != null) {
                    localDevice = this.findLocalDeviceInNonCorrespondingZones(nmsDevice.getUuid());
                }
                // not found device yet? Look in database
                if (!localDevice.isPresent() && nmsDevice.getUuid() != null) {

                    // Persistence returns a zone loaded with the device(s) holding this remote
                    // UUID, or empty.
                    final Optional<LocalZone> newLocalZone = this.findLocalDeviceInDatabase(nmsDevice.getUuid(), persistence);

                    if (newLocalZone.isPresent()) {
                        final LocalZone fetchedZone = newLocalZone.get();
                        log.debug("Device found in zone '{}'", fetchedZone.getZoneId());

                        final Optional<LocalZone> alreadyFetchedZone = Optional.ofNullable(this.zoneIdToLocalZoneMapping.get(fetchedZone.getZoneId().getId()));

                        // The fetched zone is expected to hold at least one device; an empty one
                        // would make next() throw NoSuchElementException.
                        localDevice = Optional.of(fetchedZone.getDevices().iterator().next());

                        // When the zone is already cached, only the device is moved into the
                        // cached instance, so one zone object per id stays in the maps.
                        if (alreadyFetchedZone.isPresent()) {

                            log.debug("Adding device to already fetched zone");
                            // just add device into already fetched and cached local zone
                            this.addLocalDevice(alreadyFetchedZone.get(), localDevice.get());

                        } else {

                            // Caching the whole fetched zone also indexes its devices through
                            // doLocalZoneMapping.
                            log.debug("Caching fetched zone");
                            // fetched the first device in zone, cache zone
                            this.addLocalZone(newLocalZone.get());
                        }
                    }
                }

                // local device was found, but it was created by this operation? Remove it from its old zone and create it anew in this one
                if (localDevice.isPresent()) {

                    final LocalDevice finalLocalDevice = localDevice.get();

                    log.debug("Local device found '{}'", localDevice);

                    if (finalLocalDevice.getRequiredAction() == RequiredAction.CREATE) {
                        // The device is removed from the zone recorded on it; if that zone is not
                        // indexed, nothing is removed.
                        this.findLocalZone(finalLocalDevice.getZoneId().getId()).ifPresent(z -> {
                            log.debug("Removing device from zone '{}'", z.getZoneId());
                            z.delete(finalLocalDevice);
                        });

                        final LocalDevice newLocalDevice = LocalDevice.newInstance(localZone, nmsDevice);

                        log.debug("Adding device to '{}'", localZone.getZoneId());
                        this.addLocalDevice(localZone, newLocalDevice);

                    } else  {
                        // Existing devices update themselves against the container's zone,
                        // following the description policy.
                        localDevice.get().sync(localZone, nmsDevice, this.descriptionUpdatePolicy);
                    }

                } else {
                    // local device not found, create it anew
                    log.debug("Local device not found, creating new");

                    final LocalDevice newLocalDevice = LocalDevice.newInstance(localZone, nmsDevice);

                    this.addLocalDevice(localZone, newLocalDevice);
                }
            }
        }

        // look for devices, that have no corresponding device in NMS
        if (delete) {
            log.debug("Looking for device that has no corresponding device in NMS");

            // Only corresponding zones are checked, and only devices with no pending action are
            // marked, so devices created, moved or already marked in this run are untouched.
            this.localZones.stream()
                    .filter(LocalZone::isCorresponding)
                    .flatMap(localZone1 -> localZone1.getDevices().stream())
                    .filter(localDevice -> !localDevice.isHasCorrespondingNmsDevice())
                    .filter(localDevice -> Objects.equals(localDevice.getRequiredAction(), RequiredAction.NONE))
                    .forEach(LocalDevice::markForDeletion);
        }
    }

    /**
     * Applies per-device results from the licensing server; the first unknown device or unexpected
     * action throws IllegalArgumentException, leaving earlier devices already updated.
     */
    public void sync(final LicensingServerSync licensingServerSync) {

        log.debug("Synchronizing local device(s) with response from licensing sync");

        for (final LicensingZone zone : licensingServerSync.getZones()) {
            for (final LicensingDeviceAction deviceAction : zone.getDevices()) {
                if (deviceAction.getAction() == Action.CREATE) {
                    // CREATE results are matched by zone UUID and address rather than by device
                    // UUID.
                    this.findDevice(zone.getUuid(), deviceAction.getAddress()).sync(deviceAction);
                } else if (deviceAction.getAction() == Action.UPDATE
                        || deviceAction.getAction() == Action.DELETE) {

                    this.findDevice(deviceAction.getUuid()).sync(deviceAction);
                } else {
                    throw new IllegalArgumentException("Cannot sync local device with NO_ACTION with response from licensing server");
                }
            }
        }
    }

    /**
     * Returns false when there are no corresponding zones or none of their devices needs a licence
     * sync.
     */
    public boolean requiresLicensingSync() {
        return this.localZones.stream()
                .filter(LocalZone::isCorresponding)
                .flatMap(z -> z.getDevices().stream())
                .anyMatch(LocalDevice::requiresLicenseSync);
    }

    /**
     * The long count is narrowed to int.
     */
    public int getDeviceCount(final Predicate<LocalDevice> filter) {
        return (int) this.localZones.stream()
                .filter(LocalZone::isCorresponding)
                .flatMap(z -> z.getDevices().stream())
                .filter(filter)
                .count();
    }

    /**
     * Each corresponding zone is returned as a copy holding only devices that pass the filter,
     * leaving the cached zones unchanged.
     */
    public Set<LocalZone> findDevices(final Predicate<LocalDevice> filter) {
        return this.localZones.stream()
                .filter(LocalZone::isCorresponding)
                .map(z -> z.copy(filter))
                .collect(Collectors.toSet());
    }

    /**
     * A device indexed under this UUID but sitting in a non-corresponding zone is reported as not
     * found.
     */
    public LocalDevice findDevice(final String uuid) {
        if (this.deviceUuidToLocalDeviceMapping.containsKey(uuid)) {
            LocalDevice localDevice = this.deviceUuidToLocalDeviceMapping.get(uuid);

            if (this.zoneIdToLocalZoneMapping.get(localDevice.getZoneId().getId()).isCorresponding()) {
                return localDevice;
            }
        }

        throw new IllegalArgumentException("Device with UUID '" + uuid + "' not found");
    }

    /*
     *
     *
     * PRIVATE METHODS
     *
     *
     */

    private Optional<LocalDevice> findLocalDeviceInCorrespondingZone(final ZoneId zoneId,
                                                                     final NmsDevice nmsDevice) {
        log.debug("Looking for local device in corresponding zone");

        // Unknown or non-corresponding zones yield empty, which moves the caller on to the wider
        // searches.
        if (this.zoneIdToLocalZoneMapping.containsKey(zoneId.getId())) {
            final LocalZone localZone = this.zoneIdToLocalZoneMapping.get(zoneId.getId());

            if (localZone.isCorresponding()) {
                return localZone.getLocalDeviceByNmsDevice(nmsDevice);
            }
        }

        return Optional.empty();
    }

    private Optional<LocalDevice> findLocalDeviceInOtherCorrespondingZones(final String remoteUuid,
                                                                           final ZoneId excludeZoneId) {
        log.debug("Looking for local device in other corresponding zone(s)");

        if (this.remoteDeviceUuidToLocalZoneMapping.containsKey(remoteUuid)) {
            for (final LocalZone localZone : this.remoteDeviceUuidToLocalZoneMapping.get(remoteUuid)) {
                if (localZone.zoneIdNotEquals(excludeZoneId)) {
                    if (localZone.isCorresponding()) {
                        final Optional<LocalDevice> localDevice = localZone.getLocalDeviceByRemoteUuid(remoteUuid);

                        if (localDevice.isPresent()) {
                            return localDevice;
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }

    private Optional<LocalDevice> findLocalDeviceInNonCorrespondingZones(final String remoteUuid) {
        log.debug("Looking for local device in lazily fetched non-corresponding zone(s)");

        if (this.remoteDeviceUuidToLocalZoneMapping.containsKey(remoteUuid)) {
            for (final LocalZone localZone : this.remoteDeviceUuidToLocalZoneMapping.get(remoteUuid)) {
                // Non-corresponding zones enter the cache only through the database branch of
                // sync.
                if (localZone.isNotCorresponding()) {
                    final Optional<LocalDevice> localDevice = localZone.getLocalDeviceByRemoteUuid(remoteUuid);

                    if (localDevice.isPresent()) {
                        return localDevice;
                    }
                }
            }
        }

        return Optional.empty();
    }

    private Optional<LocalZone> findLocalZone(final Long id) {
        return Optional.ofNullable(this.zoneIdToLocalZoneMapping.get(id));
    }

    private Optional<LocalZone> findLocalDeviceInDatabase(final String uuid,
                                                          final SyncOperationPersistence persistence) throws SyncOperationException {
        log.debug("Looking for local device non-corresponding zone(s) in database");

        // Any exception, runtime ones included, is wrapped with its cause so callers see one
        // checked type.
        try {
            return persistence.getLocalZoneDevicesByRemoteUuid(uuid);
        } catch (Exception e) {
            throw new SyncOperationException("Failed to get device from database", e);
        }
    }

    private void normalizeLocalData() {

        this.localZones.forEach(this::doLocalZoneMapping);
    }

    private void addLocalZone(final @NonNull LocalZone localZone) {

        // Adding to localZones lets later streams such as the deletion pass see the zone.
        this.localZones.add(localZone);

        this.doLocalZoneMapping(localZone);
    }

    private void addLocalDevice(final @NonNull LocalZone localZone,
                                final @NonNull LocalDevice localDevice) {

        // The zone is changed first, then the maps, so lookups and zone contents agree.
        localZone.add(localDevice);

        this.doLocalDeviceMapping(localZone, localDevice);

    }

    private void doLocalZoneMapping(final @NonNull LocalZone localZone) {

        // A zone without a ZoneId is not indexed itself, yet its devices are still indexed below.
        if (localZone.getZoneId() != null) {
            this.zoneIdToLocalZoneMapping.put(localZone.getZoneId().getId(), localZone);
            this.zoneUuidToLocalZoneMapping.put(localZone.getZoneId().getUuid(), localZone);
        }

        localZone.getDevices().forEach(localDevice -> this.doLocalDeviceMapping(localZone, localDevice));
    }

    private void doLocalDeviceMapping(final @NonNull LocalZone localZone, final @NonNull LocalDevice localDevice) {

        if (localDevice.getRemoteUuid() != null) {
            // computeIfAbsent creates the zone set on first sight of a remote UUID; the set then
            // ignores a zone already present.
            this.remoteDeviceUuidToLocalZoneMapping.computeIfAbsent(localDevice.getRemoteUuid(), s -> new HashSet<>());
            this.remoteDeviceUuidToLocalZoneMapping.get(localDevice.getRemoteUuid()).add(localZone);
        }

        // Devices without a local UUID can only be reached through zone-based lookups, not
        // findDevice.
        if (localDevice.getUuid() != null) {
            this.deviceUuidToLocalDeviceMapping.put(localDevice.getUuid(), localDevice);
        }
    }

    /**
     * Throws unless the zone UUID is indexed, the zone is corresponding, and it holds a device
     * with this address.
     */
    private LocalDevice findDevice(final String zoneUuid, final String deviceAddress) {

        if (this.zoneUuidToLocalZoneMapping.containsKey(zoneUuid)) {
            LocalZone localZone = this.zoneUuidToLocalZoneMapping.get(zoneUuid);

            if (localZone.isCorresponding()) {
                Optional<LocalDevice> optionalLocalDevice = localZone.getLocalDeviceByAddress(deviceAddress);

                if (optionalLocalDevice.isPresent()) {

                    return optionalLocalDevice.get();
                }
            }
        }

        throw new IllegalArgumentException("Device with address '" + deviceAddress + "' and zone UUID '" + zoneUuid + "' not found");
    }
}
