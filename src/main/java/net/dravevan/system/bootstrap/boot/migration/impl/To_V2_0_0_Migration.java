/*
 * Runs the 2.0.0 data migration once, tracked by a MigrationApplied row keyed by
 * MigrationId.TO_v_2_0_0 that migrate marks completed whether or not the work ran. The work
 * fetches a KeySyncResponse for the context's license key and saves a new ZoneEntity for each
 * remote zone. It then reuses stored devices matched by address or builds new ones, points each at
 * its zone and remote UUID, and saves them in one batch. Last, it deletes devices left with
 * neither zone nor UUID.
 */
package net.dravevan.system.bootstrap.boot.migration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.core.CoreApi;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.update.migration.MigrationRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.bootstrap.boot.migration.Migration;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.licensesing.api.dravevan.v3.KeySyncResponse;
import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.exception.LicensingException;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

/**
 * Migrate to version 2.0.0.
 * <p>
 * Zones received from the licensing server sync are used to create zone entities in Dravevan.
 * Devices received in the same sync are then assigned to these newly created zones, creating
 * devices that are not present yet.
 * <p>
 * Devices that have neither a zone nor a UUID after the zone/device migration are removed.
 */
@Builder
@Slf4j
public class To_V2_0_0_Migration implements Migration {

    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final LicensingClient licensingClient;
    @NonNull
    private final GroupRepository groupRepo;
    @NonNull
    private final ScheduleRepository scheduleRepo;
    @NonNull
    private final ZoneRepository zoneRepo;
    @NonNull
    private final DeviceRepository deviceRepo;
    @NonNull
    private final MigrationRepository migrationRepo;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * The annotation asks for rollback on any Exception, checked MigrationException included,
     * covering the zones, devices, deletions and completion flag written in this call.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void migrate(final MigrationContext context) throws MigrationException {

        // On first run this saves a row with completed=false, so there is always a row to mark
        // complete below.
        final MigrationApplied migrationApplied = this.getOrCreateMigrationApplied();

        if (!migrationApplied.isCompleted()) {
            // In a wizard run the data work is skipped but the row is still marked completed, so
            // later boots skip this migration too.
            if (!context.isWizardRun()) {
                log.debug("Migrating to '{}'", MigrationId.TO_v_2_0_0);
                this.doMigration(context.getLicenseKey());
            }

            this.setMigrationComplete(migrationApplied);

        } else {
            log.debug("This migration is complete, skipping...");
        }
    }

    /**
     * Order matters: zones are saved before devices point at them, and the cleanup runs last so
     * devices just given a zone are not matched by it. Stored devices for all remote addresses are
     * loaded in one query and keyed by address; two stored devices with the same address would
     * make Collectors.toMap throw IllegalStateException. New devices get the earliest-created
     * group, found by ordering on create time.
     */
    private void doMigration(final String licenseKey) throws MigrationException {

        // Get data from server
        final KeySyncResponse response = this.getSyncResponse(licenseKey);

        // We need a default group and schedule to assign to devices
        final GroupEntity group = this.groupRepo.findFirstByOrderByCreateTimeAsc();
        final ScheduleEntity defaultSchedule = this.scheduleRepo.findByIsDefaultIsTrue();

        // Get all devices (by address) that are in the backend's database
        final List<String> deviceAddresses = response.getZones()
                .stream()
                .flatMap(zone -> zone.getDevices().stream())
                .map(KeySyncResponse.Device::getAddress)
                .collect(Collectors.toList());

        // Retrieve present devices matching the address. Devices which are not present will be created in next steps
        final Map<String, DeviceEntity> presentDevices = (this.deviceDatabaseService.findAllByAddressIn(
                deviceAddresses).getData())
                .stream()
                .map(this.deviceMapper::toEntity)
                .collect(Collectors.toMap(DeviceEntity::getAddress, Function.identity()));

        final List<DeviceEntity> devices = new ArrayList<>();

        // Each remote zone yields a newly saved zone; its devices are collected here and saved
        // together after the loop.
        for (KeySyncResponse.Zone remoteZone : response.getZones()) {
            log.debug("Migrating zone '{}'", remoteZone);
            final ZoneEntity localZone = this.getOrCreateZone(remoteZone);
            this.updateZoneIfRequired(localZone, remoteZone);

            devices.addAll(this.updateOrCreateDevices(group, defaultSchedule, localZone, remoteZone.getDevices(), presentDevices));
        }

        // Save devices
        if (!devices.isEmpty()) {
            // A single saveAll covers the devices of every zone and is skipped when the sync
            // listed none.
            this.deviceRepo.saveAll(devices);
        }

        // Remove devices that have neither a zone nor a UUID
        final List<DeviceEntity> allByZoneIsNullAndUuidIsNull = this.deviceRepo.findAllByZoneIsNullAndUuidIsNull();
        // Devices given a zone in the loop are not matched, so only devices the sync left
        // untouched that also lack a UUID are removed, by their ids wrapped as Identity values.
        if (!allByZoneIsNullAndUuidIsNull.isEmpty()) {
            this.deviceDatabaseService.deleteAllByIdentityIn(allByZoneIsNullAndUuidIsNull.stream().map(DeviceEntity::getId).map(Identity::of).collect(Collectors.toList()));
        }
    }

    /**
     * Saves only when name or number differ from the remote zone; Objects.equals treats two nulls
     * as equal, so null against null counts as no change.
     */
    private void updateZoneIfRequired(final ZoneEntity localZone, final KeySyncResponse.Zone remoteZone) {
        boolean shouldSave = false;

        if (!Objects.equals(localZone.getName(), remoteZone.getName())) {
            log.debug("Updating zone#name from '{}' to '{}'", localZone.getName(), remoteZone.getName());

            localZone.setName(remoteZone.getName());

            shouldSave = true;
        }

        if (!Objects.equals(localZone.getNumber(), remoteZone.getNumber())) {
            log.debug("Updating zone#number from '{}' to '{}'", localZone.getNumber(), remoteZone.getNumber());

            localZone.setNumber(remoteZone.getNumber());

            shouldSave = true;
        }

        if (shouldSave) {
            this.zoneRepo.save(localZone);
        }
    }

    /**
     * Returns one unsaved entity per remote device, in remote order; an empty list gives an empty
     * collection.
     */
    private Collection<DeviceEntity> updateOrCreateDevices(
            GroupEntity group,
            ScheduleEntity schedule,
            ZoneEntity zone,
            Collection<KeySyncResponse.Device> remoteDevices,
            Map<String, DeviceEntity> presentDevices
    ) {
        final Collection<DeviceEntity> devices = new ArrayList<>(remoteDevices.size());

        for (KeySyncResponse.Device remoteDevice : remoteDevices) {
            log.debug("Migrating device '{}'", remoteDevice);

            final DeviceEntity device = this.getOrCreateDevice(remoteDevice.getAddress(), group, schedule, zone, remoteDevice.getUuid(), presentDevices);
            devices.add(device);
        }

        return devices;
    }

    /**
     * Only LicensingException is wrapped, as a MigrationException with code MIGRATION_FAILED and
     * the original as cause; runtime exceptions pass through unchanged.
     */
    private KeySyncResponse getSyncResponse(String licenseKey) throws MigrationException {
        log.debug("Requesting sync data");
        try {
            return this.licensingClient.sync(licenseKey);
        } catch (LicensingException e) {
            throw MigrationException.builder()
                    .message("Migration failed")
                    .cause(e)
                    .errorCode(ErrorCode.MIGRATION_FAILED)
                    .build();
        }
    }

    /**
     * A stored device keeps its group and schedule and only gets zone and UUID overwritten. An
     * address missing from presentDevices gets a new entity with the group, the address, the
     * default schedule and tracking of that schedule turned on.
     */
    private DeviceEntity getOrCreateDevice(
            final String address,
            final GroupEntity group,
            final ScheduleEntity defaultSchedule,
            final ZoneEntity zone,
            final String uuid,
            final Map<String, DeviceEntity> presentDevices) {

        log.debug("Getting device with address '{}'", address);

        final DeviceEntity device = Optional.ofNullable(presentDevices.get(address))
                .orElseGet(() -> {
                    log.debug("Not found in database, creating new one");
                    final DeviceEntity newDevice = new DeviceEntity();
                    newDevice.setGroup(group);
                    newDevice.setAddress(address);
                    newDevice.setSchedule(defaultSchedule);
                    newDevice.setTrackDefaultSchedule(true);
                    return newDevice;
                });

        device.setZone(zone);
        device.setUuid(uuid);

        return device;
    }

    /**
     * No lookup is done: every call builds and saves a fresh zone from the remote data, with an
     * embedded proxy, device output collection off and log level INFO.
     */
    private ZoneEntity getOrCreateZone(final KeySyncResponse.Zone zone) {
        log.debug("Getting zone with UUID '{}'", zone.getUuid());
        ZoneEntity zoneEntity = new ZoneEntity();
        zoneEntity.setUuid(zone.getUuid());
        zoneEntity.setName(zone.getName());
        zoneEntity.setNumber(zone.getNumber());
        zoneEntity.setDefault(zone.isDefault());
        zoneEntity.setProxyType(ProxyType.EMBEDDED);
        zoneEntity.setCollectDeviceOutput(false);
        zoneEntity.setLogLevel(LogLevel.INFO);

        // The instance returned by save is kept, so devices are linked to the saved entity.
        zoneEntity = this.zoneRepo.save(zoneEntity);

        // A separate local is needed because zoneEntity is reassigned above, and a lambda may
        // capture only effectively final locals.
        ZoneEntity finalZoneEntity = zoneEntity;
        // Connection creation for the zone is handed to TxSynchronization.afterCommit instead of
        // being called inline.
        TxSynchronization.afterCommit(() -> this.coreApi.getOpManagement().createConnection(finalZoneEntity));

        return zoneEntity;
    }

    private MigrationApplied getOrCreateMigrationApplied() {
        log.debug("Getting MigrationApplied with ID '{}'", MigrationId.TO_v_2_0_0);
        return this.migrationRepo.findByMigrationId(MigrationId.TO_v_2_0_0)
                .orElseGet(() -> {
                    log.debug("Not found in database, creating new one");
                    return this.migrationRepo.save(MigrationApplied.builder()
                            .migrationId(MigrationId.TO_v_2_0_0)
                            .completed(false)
                            .build());
                });
    }

    /**
     * Persists completed=true so later migrate calls take the skip branch.
     */
    private void setMigrationComplete(MigrationApplied migration) {
        log.debug("Setting complete flag to true for this migration");
        migration.setCompleted(true);
        this.migrationRepo.save(migration);
    }
}
