/*
 * Reconciles the local zones and devices with the zone and device list that the licensing server
 * returns for the license key of the earliest-created group. It splits each side, keyed by UUID,
 * into create, update and remove sets. It saves zones first, then devices, then deletes removed
 * zones, all inside one transaction. Follow-up work goes into one callback handed to
 * TxSynchronization.afterCommit: core connection changes, discovery and backup requests, schedule
 * cleanup, proxy state refresh and change events. The method returns the server's revision number,
 * and any failure in the main path is rethrown as SyncException.
 */
package net.dravevan.business.sync.license;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.TxSynchronization;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.sync.SyncException;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.job.sync.rule.SyncRuleRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.event.ZoneCreatedEvent;
import net.dravevan.service.zone.event.ZoneRemoveEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.AccessKeyHolder;
import software.pritanor.dravevan.licensing.converter.DtoToProxyTypeConverter;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Slf4j
@RequiredArgsConstructor
public class LicenseSyncerImpl implements LicenseSyncer {

    /**
     * Publishes preset, schedule, zone and device change events, all from after-commit callbacks.
     */
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final LicensingClient licensingClient;
    /**
     * Receives the discovery and backup requests for new or changed devices and keeps its set of
     * schedules current.
     */
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;
    /**
     * Creates the access key and core id that a newly REMOTE_CORE zone stores in its
     * RemoteCoreDataEntity.
     */
    @NonNull
    private final AccessKeyFactory accessKeyFactory;
    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final GroupRepository groupRepo;
    @NonNull
    private final ZoneRepository zoneRepo;
    @NonNull
    private final DeviceRepository deviceRepo;
    @NonNull
    private final ScheduleRepository scheduleRepo;
    @NonNull
    private final SystemSettingsRepository systemSettingsRepo;
    @NonNull
    private final SyncPresetRepository syncPresetRepository;
    @NonNull
    private final SyncRuleRepository syncRuleRepository;
    /**
     * Removes devices by Identity, unlike updates and creations, which go through deviceRepo.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @Override
    @Transactional(rollbackFor = SyncException.class)
    public Long sync() throws SyncException {
        try {
            log.debug("License sync started");

            // The first-created group supplies the license key and becomes the group of every new
            // device.
            GroupEntity group = groupRepo.findFirstByOrderByCreateTimeAsc();
            ScheduleEntity defaultSchedule = scheduleRepo.findByIsDefaultIsTrue();
            // Optional.get throws NoSuchElementException when no settings row exists, and the
            // outer catch turns that into SyncException.
            SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc().get();

            KeySyncResponse licenseSyncResult = this.licensingClient.sync(group.getLicenseKey());

            // A denied response stops the sync before any local data is read or changed.
            if (licenseSyncResult.isDenied()) {
                log.warn("Failed to sync license. Reason = '{}'", licenseSyncResult.getDenialReason().toString());
                throw new SyncException(licenseSyncResult.getDenialReason().toString());
            }

            log.trace("Mapping remote zones and devices");
            // Builds three remote indexes, one entry per UUID: for a zone Z with devices d1 and d2
            // they are Z to Z, d1 and d2 to their device objects, and d1 and d2 to Z; a device
            // UUID listed under two zones keeps the later zone.
            Map<String, KeySyncResponse.Zone> remoteZoneUuidToZone = new LinkedHashMap<>();
            Map<String, KeySyncResponse.Zone> remoteDeviceUuidToZone = new LinkedHashMap<>();
            Map<String, KeySyncResponse.Device> remoteDeviceUuidToDevice = new LinkedHashMap<>();
            licenseSyncResult.getZones().forEach(zone -> {
                remoteZoneUuidToZone.put(zone.getUuid(), zone);
                zone.getDevices().forEach(device -> {
                    remoteDeviceUuidToDevice.put(device.getUuid(), device);
                    remoteDeviceUuidToZone.put(device.getUuid(), zone);
                });
            });

            log.trace("Mapping local zones and devices");
            Map<String, ZoneEntity> localZoneUuidToZone = new LinkedHashMap<>();
            Map<String, DeviceEntity> localDeviceUuidToDevice = new LinkedHashMap<>();
            // With put, a device UUID that occurs twice keeps the last entity read.
            this.deviceRepo.findAll().forEach(device -> localDeviceUuidToDevice.put(device.getUuid(), device));
            // With putIfAbsent, a zone UUID that occurs twice keeps the first entity read, and
            // later ones are never updated or removed.
            this.zoneRepo.findAll().forEach(zone -> localZoneUuidToZone.putIfAbsent(zone.getUuid(), zone));

            log.trace("Categorizing zones for creation, update and removal");
            Set<ZoneEntity> toCreateZones = new LinkedHashSet<>();
            Set<Pair<ZoneEntity, ZoneEntity>> toUpdateZones = new LinkedHashSet<>();
            Set<ZoneEntity> toRemoveZones = new LinkedHashSet<>();
            // These zones later get their core connection deleted and created again in the
            // after-commit callback.
            Set<ZoneEntity> proxyTypeChangedZones = new LinkedHashSet<>();
            Set<ZoneEntity> zonesToCreateEvent = new LinkedHashSet<>();
            Set<ZoneEntity> zonesToUpdateEvent = new LinkedHashSet<>();
            Set<ZoneEntity> zonesToRemoveEvent = new LinkedHashSet<>();

            // Local zones whose UUID the server no longer lists are marked for removal; their rows
            // are deleted only after the device work below.
            for (String zoneUuid : localZoneUuidToZone.keySet()) {
                if (!remoteZoneUuidToZone.containsKey(zoneUuid)) {
                    toRemoveZones.add(localZoneUuidToZone.get(zoneUuid));
                }
            }

            for (String zoneUuid : remoteZoneUuidToZone.keySet()) {
                if (localZoneUuidToZone.containsKey(zoneUuid)) {
                    KeySyncResponse.Zone remoteZone = remoteZoneUuidToZone.get(zoneUuid);
                    ZoneEntity zone = localZoneUuidToZone.get(zoneUuid);
                    // Taken before any setter runs, so the left side of the pair keeps the old
                    // proxy type for updateZoneProxyAccess to compare against.
                    ZoneEntity currentZoneCopy = zone.copy();
                    boolean updateRequired = false;

                    if (!Objects.equals(zone.getName(), remoteZone.getName())) {
                        zone.setName(remoteZone.getName());
                        updateRequired = true;
                    }

                    if (!Objects.equals(zone.getNumber(), remoteZone.getNumber())) {
                        zone.setNumber(remoteZone.getNumber());
                        updateRequired = true;
                    }

                    // The remote proxy type is converted to the local enum before the comparison,
                    // so both sides are compared as ProxyType values.
                    ProxyType remoteZoneProxyType = DtoToProxyTypeConverter.INSTANCE.convert(remoteZone.getProxyType());
                    if (!Objects.equals(remoteZoneProxyType, zone.getProxyType())) {
                        zone.setProxyType(remoteZoneProxyType);
                        proxyTypeChangedZones.add(zone);
                        updateRequired = true;
                    }

                    // A zone is saved and reported only if its name, number or proxy type actually
                    // differed.
                    if (updateRequired) {
                        zonesToUpdateEvent.add(zone);
                        toUpdateZones.add(Pair.of(currentZoneCopy, zone));
                    }
                } else {
                    KeySyncResponse.Zone zone = remoteZoneUuidToZone.get(zoneUuid);
                    // New zones take UUID, name, number, default flag and proxy type from the
                    // server; device output collection starts off and the log level starts at
                    // INFO.
                    ZoneEntity toPersistZone = new ZoneEntity();
                    toPersistZone.setUuid(zone.getUuid());
                    toPersistZone.setName(zone.getName());
                    toPersistZone.setNumber(zone.getNumber());
                    toPersistZone.setDefault(zone.isDefault());
                    toPersistZone.setCollectDeviceOutput(false);
                    toPersistZone.setLogLevel(LogLevel.INFO);
                    toPersistZone.setProxyType(DtoToProxyTypeConverter.INSTANCE.convert(zone.getProxyType()));
                    toCreateZones.add(toPersistZone);
                }
            }

            log.trace("Zones to create = '{}', to update = '{}', to remove = '{}'", toCreateZones.size(), toUpdateZones.size(), toRemoveZones.size());

            if (!toCreateZones.isEmpty()) {
                // Proxy access data is attached before saveAll so that it is stored together with
                // the new zone.
                toCreateZones.forEach(this::createZoneProxyAccess);
                this.zoneRepo.saveAll(toCreateZones);
                zonesToCreateEvent.addAll(toCreateZones);
                log.trace("Created '{}' zones", toCreateZones.size());
            }

            if (!toUpdateZones.isEmpty()) {

                // Only pairs whose proxy type changed get new access data; a pair with just a name
                // or number change keeps its existing data.
                toUpdateZones.forEach(this::updateZoneProxyAccess);
                Set<ZoneEntity> zones = toUpdateZones.stream().map(Pair::getRight).collect(Collectors.toSet());
                this.zoneRepo.saveAll(zones);
                zonesToUpdateEvent.addAll(zones);
                log.trace("Updated '{}' zones", zones.size());
            }

            // New zones are added to the local index so that new or moved devices below can find
            // them by UUID.
            for (ZoneEntity zone : toCreateZones) {
                log.trace("Updating local zones mapping");
                localZoneUuidToZone.put(zone.getUuid(), zone);
            }

            log.trace("Categorizing devices for creation, update and removal");
            Set<DeviceEntity> toCreateDevices = new LinkedHashSet<>();
            Set<DeviceEntity> toUpdateDevices = new LinkedHashSet<>();
            Set<DeviceEntity> toRemoveDevices = new LinkedHashSet<>();
            Set<DeviceEntity> addressChangedDevices = new LinkedHashSet<>();
            Set<DeviceEntity> zoneChangedDevices = new LinkedHashSet<>();
            Set<DeviceEntity> devicesToCreateEvent = new LinkedHashSet<>();
            Set<DeviceEntity> devicesToUpdateEvent = new LinkedHashSet<>();
            Set<DeviceEntity> devicesToRemoveEvent = new LinkedHashSet<>();

            // Any local device missing from the server list is removed, which covers every device
            // of a removed zone unless the server lists it under another zone.
            for (String uuid : localDeviceUuidToDevice.keySet()) {
                if (!remoteDeviceUuidToDevice.containsKey(uuid)) {
                    toRemoveDevices.add(localDeviceUuidToDevice.get(uuid));
                }
            }

            for (String uuid : remoteDeviceUuidToDevice.keySet()) {

                KeySyncResponse.Device remoteDevice = remoteDeviceUuidToDevice.get(uuid);

                if (localDeviceUuidToDevice.containsKey(uuid)) {

                    boolean updateRequired = false;
                    DeviceEntity localDevice = localDeviceUuidToDevice.get(uuid);

                    if (!Objects.equals(localDevice.getAddress(), remoteDevice.getAddress())) {
                        localDevice.setAddress(remoteDevice.getAddress());
                        addressChangedDevices.add(localDevice);
                        updateRequired = true;
                    }

                    // The device's zone is compared by UUID with the zone the server lists it
                    // under, and the target is looked up in the local index that now also holds
                    // zones created above.
                    if (!Objects.equals(localDevice.getZone().getUuid(), remoteDeviceUuidToZone.get(uuid).getUuid())) {
                        ZoneEntity zone = localZoneUuidToZone.get(remoteDeviceUuidToZone.get(uuid).getUuid());
                        localDevice.setZone(zone);
                        zoneChangedDevices.add(localDevice);
                        // The destination zone also gets an update event, because its set of
                        // devices changed.
                        zonesToUpdateEvent.add(zone);
                        updateRequired = true;
                    }

                    if (updateRequired) {
                        toUpdateDevices.add(localDevice);
                    }
                } else {
                    // New devices join the first-created group and the default schedule, follow
                    // that schedule, and are placed in the server-assigned zone.
                    DeviceEntity device = new DeviceEntity();
                    device.setUuid(uuid);
                    device.setGroup(group);
                    device.setAddress(remoteDevice.getAddress());
                    device.setSchedule(defaultSchedule);
                    device.setTrackDefaultSchedule(true);
                    device.setZone(localZoneUuidToZone.get(remoteDeviceUuidToZone.get(uuid).getUuid()));
                    toCreateDevices.add(device);
                }
            }

            log.trace("Devices to create = '{}', to update = '{}', to remove = '{}'", toCreateDevices.size(), toUpdateDevices.size(), toRemoveDevices.size());

            Set<ScheduleEntity> affectedSchedules = new LinkedHashSet<>();

            if (!toRemoveDevices.isEmpty()) {
                devicesToRemoveEvent.addAll(toRemoveDevices);
                // Schedules are collected before deletion so that schedules left with no devices
                // can be detached after commit.
                toRemoveDevices.forEach(device -> affectedSchedules.add(device.getSchedule()));
                // Deletion goes by database id wrapped in Identity, not by UUID.
                this.deviceDatabaseService.deleteAllByIdentityIn(toRemoveDevices.stream().map(device -> Identity.of(device.getId())).collect(Collectors.toList()));
            }

            if (!toUpdateDevices.isEmpty()) {
                this.deviceRepo.saveAll(toUpdateDevices);
                devicesToUpdateEvent.addAll(toUpdateDevices);
                log.trace("Updated '{}' devices", toUpdateDevices.size());
            }

            if (!toCreateDevices.isEmpty()) {
                this.deviceRepo.saveAll(toCreateDevices);
                devicesToCreateEvent.addAll(toCreateDevices);
                log.trace("Created '{}' devices", toCreateDevices.size());
            }

            // Zones are deleted only after devices were removed or moved, so a device that pointed
            // at a removed zone is already gone or reassigned by then.
            if (!toRemoveZones.isEmpty()) {
                zonesToRemoveEvent.addAll(toRemoveZones);

                toRemoveZones.forEach(zone -> {
                    // delete sync rules of the removed zone
                    List<Long> affectedSyncPresets = this.syncPresetRepository.getPresetIdsAffectedByZoneRemoval(zone.getId());
                    // Sync rules of the zone are deleted only when some preset depends on the
                    // zone, and each affected preset id gets its own SyncPresetUpdatedEvent after
                    // commit.
                    if (!affectedSyncPresets.isEmpty()) {
                        this.syncRuleRepository.deleteByZoneId(zone.getId());
                        TxSynchronization.afterCommit(() -> affectedSyncPresets.forEach(id -> this.eventPublisher.publishEvent(new SyncPresetUpdatedEvent(id))));
                    }
                });
                this.zoneRepo.deleteAll(toRemoveZones);
                log.trace("Removed '{}' zones", toRemoveZones.size());
            }

            // The try/catch inside this callback logs and drops any failure, so a failure here
            // neither becomes a SyncException nor stops the returned revision.
            TxSynchronization.afterCommit(() -> {
                try {
                    OpManagement opManagement = coreApi.getOpManagement();

                    log.debug("Deleting core connection(s) for zone(s)");
                    // Connections of removed zones are deleted first, then new zones connect, then
                    // zones with a changed proxy type are reconnected under their new type.
                    toRemoveZones.forEach(opManagement::deleteConnection);

                    log.debug("Creating core connection(s) for zone(s)");
                    toCreateZones.forEach(opManagement::createConnection);

                    log.debug("Re-creating core connection(s) for zone(s)");
                    proxyTypeChangedZones.forEach(zone -> {
                        opManagement.deleteConnection(zone);
                        opManagement.createConnection(zone);
                    });

                    if (!toCreateDevices.isEmpty()) {
                        // With both discovery and backup on, new devices get both; with discovery
                        // only, they get discovery; with backup only or neither, no request is
                        // made, and the default schedule is added only in the first two cases.
                        if (systemSettings.isDiscoverWhenAdded() && systemSettings.isBackupWhenAdded()) {
                            this.discoveryBackupService.addSchedule(defaultSchedule);
                            log.trace("Requesting discovery & backup for '{}' new devices", toCreateDevices.size());
                            this.discoveryBackupService.discoverAndBackupAsync(toCreateDevices);
                        } else if (systemSettings.isDiscoverWhenAdded()) {
                            this.discoveryBackupService.addSchedule(defaultSchedule);
                            log.trace("Requesting discovery for '{}' new devices", toCreateDevices.size());
                            this.discoveryBackupService.discoveryAsync(toCreateDevices);
                        }
                    }

                    // For example, if device A changed address and zone and device B changed only
                    // zone, and discovery on address change is on, A is dropped from the zone set,
                    // so A is discovered once here and B below; if the setting is off, A stays in
                    // the zone set.
                    if (!addressChangedDevices.isEmpty() && systemSettings.isDiscoverOnAddressChange()) {
                        zoneChangedDevices.removeAll(addressChangedDevices);
                        log.trace("Requesting discovery for '{}' devices with changed addresses", addressChangedDevices.size());
                        this.discoveryBackupService.discoveryAsync(addressChangedDevices);
                    }

                    if (!zoneChangedDevices.isEmpty()) {
                        log.trace("Requesting discovery for '{}' devices with changed zones", zoneChangedDevices.size());
                        this.discoveryBackupService.discoveryAsync(zoneChangedDevices);
                    }



                    if (!affectedSchedules.isEmpty()) {
                        // Schedules are reloaded by id, and each one that no device references any
                        // more is removed from the discovery and backup service, while every
                        // reloaded schedule is reported as modified.
                        Set<ScheduleEntity> schedules = affectedSchedules.stream().map(schedule -> this.scheduleRepo.findById(schedule.getId())).collect(Collectors.toSet());
                        log.trace("Removing '{}' schedules from discovery & backup service", affectedSchedules.size());
                        schedules.stream().filter(s -> this.deviceRepo.countBySchedule(s) == 0).forEach(this.discoveryBackupService::removeSchedule);
                        this.eventPublisher.publishEvent(new EntitySetChangeEvent(ScheduleEntity.class, EntitySetOperation.MODIFY, schedules));
                    }

                    if (!zonesToUpdateEvent.isEmpty()) {
                        // Updated zones are reloaded by id, and ids that no longer resolve are
                        // dropped before their proxy state is refreshed and reported.
                        Set<ZoneEntity> zones = zonesToUpdateEvent.stream().map(zone -> this.zoneRepo.findById(zone.getId()).orElse(null)).filter(Objects::nonNull).collect(Collectors.toSet());
                        zones.forEach(zone -> updateZoneProxyState(zone, coreApi.getOpManagement().getZoneConnectionState(zone.getUuid())));
                        this.eventPublisher.publishEvent(new ZoneUpdateEvent(zones));
                    }

                    if (!zonesToCreateEvent.isEmpty()) {
                        // Created zones use the entities saved above, without a reload, and get
                        // their connection state right after createConnection was called for them.
                        zonesToCreateEvent.forEach(zone -> updateZoneProxyState(zone, coreApi.getOpManagement().getZoneConnectionState(zone.getUuid())));
                        this.eventPublisher.publishEvent(new ZoneCreatedEvent(zonesToCreateEvent));
                    }

                    if (!zonesToRemoveEvent.isEmpty()) {
                        this.eventPublisher.publishEvent(new ZoneRemoveEvent(zonesToRemoveEvent));
                    }

                    if (!devicesToUpdateEvent.isEmpty()) {
                        // Device events go out per operation, modified, added, then removed, each
                        // only when its set is non-empty.
                        this.eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.MODIFY, devicesToUpdateEvent));
                    }

                    if (!devicesToCreateEvent.isEmpty()) {
                        this.eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.ADD, devicesToCreateEvent));
                    }

                    if (!devicesToRemoveEvent.isEmpty()) {
                        this.eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.REMOVE, devicesToRemoveEvent));
                    }
                } catch (Exception e) {
                    log.warn("Post-license sync procedure has failed. Reason = '{}'", e.getMessage());
                }
            });

            log.debug("License sync finished");

            // The revision number comes from the server response, not from local data.
            return licenseSyncResult.getRevisionNumber();
        } catch (Exception e) {
            log.warn("Synchronization with licensing server failed. Reason = '{}'", e.getMessage());
            throw new SyncException(e.getMessage(), e);
        }
    }

    /**
     * Leaves the zone with at most one proxy data object that matches its proxy type: REMOTE_CORE
     * gets a fresh key and core id, NETXMS_AGENT gets an empty NetxmsProxyDataEntity, and any
     * other type gets neither, with the other kinds cleared each time.
     */
    private void createZoneProxyAccess(ZoneEntity zone) {
        // remote core zones get a freshly generated access key
        if (zone.getProxyType().equals(ProxyType.REMOTE_CORE)) {
            AccessKeyHolder accessKeyHolder = accessKeyFactory.create();
            RemoteCoreDataEntity remoteCoreData = new RemoteCoreDataEntity();
            remoteCoreData.setAccessKey(accessKeyHolder.getAccessKey());
            remoteCoreData.setCoreId(accessKeyHolder.getCoreId());
            zone.setRemoteCoreData(remoteCoreData);
            zone.setNetxmsProxyData(null);
        } else if (zone.getProxyType().equals(ProxyType.NETXMS_AGENT)) {
            NetxmsProxyDataEntity netxmsProxyData = new NetxmsProxyDataEntity();
            zone.setNetxmsProxyData(netxmsProxyData);
            zone.setRemoteCoreData(null);
        } else {
            zone.setRemoteCoreData(null);
            zone.setNetxmsProxyData(null);
        }
    }

    /**
     * Rebuilds proxy access data only when the proxy type differs between the copy taken before
     * the update and the updated zone.
     */
    private void updateZoneProxyAccess(Pair<ZoneEntity, ZoneEntity> pair) {
        ZoneEntity currentZoneCopy = pair.getLeft();
        ZoneEntity updatedZone = pair.getRight();
        if (!Objects.equals(currentZoneCopy.getProxyType(), updatedZone.getProxyType())) {
            this.createZoneProxyAccess(updatedZone);
        }
    }

    /**
     * Builds a fresh ProxyState from the connection state reported for the zone: EMBEDDED ignores
     * that state and counts as connected, while REMOTE_CORE and NETXMS_AGENT cast it to their own
     * state type and copy its address, port, connection flag and type-specific fields.
     */
    private void updateZoneProxyState(@NonNull ZoneEntity zone, ZoneProxyState state) {
        ZoneEntity.ProxyState zoneProxyState = new ZoneEntity.ProxyState();
        switch (zone.getProxyType()) {
            case EMBEDDED:
                zoneProxyState.setProxyConnected(true);
                break;
            case REMOTE_CORE:
                RemoteCoreProxyState remoteZoneProxyState = (RemoteCoreProxyState) state;
                zoneProxyState.setProxyAddress(remoteZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(remoteZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(remoteZoneProxyState.isConnected());
                zoneProxyState.setRemoteCoreVersion(remoteZoneProxyState.getRemoteCoreVersion());
                zoneProxyState.setRemoteCoreVersionDifferent(remoteZoneProxyState.isRemoteCoreVersionDifferent());
                break;
            case NETXMS_AGENT:
                NetxmsProxyState netxmsZoneProxyState = (NetxmsProxyState)state;
                zoneProxyState.setProxyAddress(netxmsZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(netxmsZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(netxmsZoneProxyState.isConnected());
                zoneProxyState.setInvalidStateReason(netxmsZoneProxyState.getInvalidStateReason());
                break;
            default:
                // Any other proxy type throws here, and inside the after-commit callback the catch
                // there logs it and skips the rest of that callback.
                throw new IllegalStateException("proxy type do not exists {}" + zone.getProxyType());
        }

        // The new ProxyState replaces the previous one as a whole, so fields not set for this
        // proxy type are left at their defaults.
        zone.setProxyState(zoneProxyState);
    }

}
