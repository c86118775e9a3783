/*
 * Moves sync data between the sync domain model and the database. Reads build LocalSystem and
 * LocalZone snapshots from device rows, and writes apply approved device creations, updates and
 * deletions back to those rows. Each call looks up the repositories it needs from one
 * RepositoryProvider, and that provider is the only state the class holds. createAndUpdate and
 * createUpdateAndDelete share one private routine that differs only in whether deletions run; it
 * returns what the backup service needs next. saveImportHistoryJob records one history row per run
 * from the progress counters kept in the SyncOperationContext.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl;

import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.sync.adapter.persistence.SyncOperationPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.ImportHistoryJobRepository;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetRepository;
import net.dravevan._new.application.sync.domain.sync_operation.BackupServiceParamsFromLocalSync;
import net.dravevan._new.application.sync.domain.sync_operation.LocalDevice;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;
import net.dravevan._new.application.sync.domain.sync_operation.LocalZone;
import net.dravevan._new.application.sync.domain.sync_operation.SyncOperationProgress;
import net.dravevan._new.application.sync.domain.sync_operation.ZoneId;
import net.dravevan._new.application.sync.use_case.ImportErrorMessageHelper;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.sync.operation.ImportResult;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperationContext;
import net.dravevan._new.application.zone.adapter.persistence.impl.repository.ZoneRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.schema.ImportedDeviceDescriptionUpdatePolicy;
import net.dravevan.schema.QSystemAccount;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.schema.Zone;

/**
 * Dravevan DB implementation of {@link SyncOperationPersistence}
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SyncOperationPersistenceImpl implements SyncOperationPersistence {

    /**
     * Sole dependency; repositories are fetched from it inside each method rather than kept as
     * fields, so nothing else is cached between calls.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * The license key comes from the earliest-created group and the description update policy from
     * the earliest-created system settings row, so both rows must exist. Devices come back from
     * the repository already grouped by zone, and each zone-to-devices entry becomes one LocalZone
     * through map.
     */
    @Override
    public LocalSystem getLocalSystem(@NonNull final Set<Long> zoneIds) {
        log.debug("[getLocalSystem] zone id(s) '{}'", zoneIds);

        final String licenseKey = this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc().getLicenseKey();
        final SystemSettingsRepository systemSettingsRepository = this.repositoryProvider.lookup(SystemSettingsRepository.class);
        final ImportedDeviceDescriptionUpdatePolicy policy = systemSettingsRepository.findFirstByOrderByCreateTimeAsc().getImportedDeviceDescriptionUpdatePolicy();
        final Set<LocalZone> localZones = this.repositoryProvider.lookup(DeviceRepository.class)
                .findAllByZoneIds(zoneIds)
                .entrySet()
                .stream()
                .map(e -> this.map(e.getKey(), e.getValue()))
                .collect(Collectors.toSet());

        final LocalSystem localSystem = LocalSystem.newInstance(licenseKey, policy, localZones);
        log.debug("Returning '{}'", localSystem);

        return localSystem;
    }

    /**
     * The argument is matched against device remote UUIDs through findByRemoteUuid. A hit yields a
     * LocalZone for that device's zone holding only that single device, not the zone's other
     * devices; a null lookup result becomes an empty Optional.
     */
    @Override
    public Optional<LocalZone> getLocalZoneDevicesByRemoteUuid(@NonNull final String remoteZoneUuid) {
        log.debug("[getLocalDeviceByRemoteUuid] remote UUID '{}'", remoteZoneUuid);

        final Device device = this.repositoryProvider.lookup(DeviceRepository.class).findByRemoteUuid(remoteZoneUuid);

        if (Objects.isNull(device)) {

            return Optional.empty();
        }

        return Optional.of(this.map(device.getZone(), Collections.singleton(device)));
    }

    /**
     * Passes false so approved deletions are ignored; creations, updates, the preset timestamp and
     * the returned backup parameters are the same as in createUpdateAndDelete.
     */
    @Override
    public BackupServiceParamsFromLocalSync createAndUpdate(@NonNull final LocalSystem localSystem,
                                                            @NonNull final SyncOperationContext context) throws SyncOperationException {

        return this.performCUDOperationsOnLocalSystem(localSystem, context, false);
    }

    /**
     * Same routine as createAndUpdate but with deletion enabled, so devices approved for license
     * deletion are removed after creations and updates.
     */
    @Override
    public BackupServiceParamsFromLocalSync createUpdateAndDelete(@NonNull final LocalSystem localSystem,
                                                                  @NonNull final SyncOperationContext context) throws SyncOperationException {

        return this.performCUDOperationsOnLocalSystem(localSystem, context, true);
    }

    /**
     * The progress error, when present, is reduced to its details text and combined with the
     * ImportResult by ImportErrorMessageHelper into the stored message; with no error, null is
     * passed in. The counters are copied one-to-one from the progress object, and the importer
     * source is the context's unique name.
     */
    @Override
    public void saveImportHistoryJob(@NonNull final SyncOperationContext context) {
        log.debug("[saveImportHistoryJob] context '{}'", context);

        final SyncOperationProgress progress = context.getOperationProgress();
        final ImportResult importResult = ImportResult.from(context);
        final net.dravevan.common.lang.Error error = progress.getError();
        final String stringError = error == null ? null : error.getDetails();
        final String importErrorMessage = ImportErrorMessageHelper.getImportError(stringError, importResult);
        final ImportHistoryJob importHistoryJob = new ImportHistoryJob();

        importHistoryJob.setError(importErrorMessage);
        importHistoryJob.setImporterType(context.getImporter().getType());
        importHistoryJob.setImporterSource(context.getUniqueName());
        importHistoryJob.setImportedCount(progress.getNmsDeviceCount());
        importHistoryJob.setInvalidAddressesCount(progress.getNmsDeviceWithInvalidAddressCount());
        importHistoryJob.setCreatedCount(progress.getLocalDeviceAdditionCount());
        importHistoryJob.setCreateDeviceRejectedCount(progress.getLocalDeviceAdditionRejectedCount());
        importHistoryJob.setAlreadyPresentCount(progress.getAlreadyPresentInDravevanCount());
        importHistoryJob.setUpdatedDeviceCount(progress.getLocalDeviceUpdateCount());
        importHistoryJob.setUpdateDeviceRejectedCount(progress.getLocalDeviceUpdateRejectedCount());
        importHistoryJob.setDeletedDeviceCount(progress.getLocalDeviceDeletedCount());

        repositoryProvider.lookup(ImportHistoryJobRepository.class).save(importHistoryJob);
        log.debug("[saveImportHistoryJob] saved '{}'", importHistoryJob);
    }

    /**
     * Runs in a fixed order: resolve the owner account, create approved new devices, apply
     * per-device updates, optionally delete, stamp the preset, then query unused schedules. A
     * missing account or zone throws SyncOperationException partway through, after any earlier
     * saves in this call have already been issued. The result bundles the default schedule, the
     * unused schedules, the discovery candidates and the settings flag discoverWhenAdded.
     */
    private BackupServiceParamsFromLocalSync performCUDOperationsOnLocalSystem(final LocalSystem localSystem,
                                                                               final SyncOperationContext context,
                                                                               final boolean shouldDeleteDevices) throws SyncOperationException {

        final ScheduleRepository scheduleRepository = this.repositoryProvider.lookup(ScheduleRepository.class);
        final DeviceRepository deviceRepository = this.repositoryProvider.lookup(DeviceRepository.class);
        final ZoneRepository zoneRepository = this.repositoryProvider.lookup(ZoneRepository.class);
        final SystemSettingsRepository systemSettingsRepository = this.repositoryProvider.lookup(SystemSettingsRepository.class);
        final GroupRepository groupRepository = this.repositoryProvider.lookup(GroupRepository.class);

        final Schedule defaultSchedule = scheduleRepository.findByIsDefaultIsTrue();
        final SystemSettings systemSettings = systemSettingsRepository.findFirstByOrderByCreateTimeAsc();
        final Group group = groupRepository.findFirstByOrderByCreateTimeAsc();
        // Collects saved devices that need discovery: newly created managed devices and existing
        // devices whose address changed.
        final Set<Device> discoveryCandidates = new HashSet<>();
        // Stays null when the principal is not a CommandExecutor, in which case new devices are
        // saved with no owner.
        SystemAccount systemAccount = null;

        // new devices are owned by the executing account, if there is one
        if (context.getPrincipal() instanceof CommandExecutor) {
            final Long accountId = ((CommandExecutor) context.getPrincipal()).getAccountId();

            log.debug("Looking for account by ID '{}'", accountId);

            systemAccount = this.repositoryProvider.lookup(SystemAccountRepository.class).findOne(QSystemAccount.systemAccount.id.eq(accountId))
                    .orElseThrow(() -> new SyncOperationException("Account with ID '" + accountId + "' not found in database"));
        }

        // Every device in each returned zone is created as new, so this relies on findDevices
        // returning zones that hold only devices matching the predicate.
        final Set<LocalZone> zonesWithNewDevices = localSystem.findDevices(LocalDevice::isRequiredLicenseAdditionApproved);
        for (LocalZone localZone : zonesWithNewDevices) {
            final ZoneId zoneId = localZone.getZoneId();

            log.debug("Looking for zone by ID '{}'", zoneId);

            // The zone is resolved once per LocalZone and shared by all of its new devices.
            final Zone zone = zoneRepository.findById(zoneId.getId())
                    .orElseThrow(() -> new SyncOperationException("Zone with ID '" + zoneId.getId() + "' not found in database"));

            final Set<LocalDevice> devices = localZone.getDevices();
            for (LocalDevice device : devices) {
                final Device newDevice = new Device();

                newDevice.setUuid(device.getUuid());
                newDevice.setRemoteUuid(device.getRemoteUuid());
                newDevice.setAddress(device.getAddress());
                newDevice.setDescription(device.getDescription());
                newDevice.setManaged(device.isManaged());
                newDevice.setZone(zone);
                newDevice.setSchedule(defaultSchedule);
                // New devices always start on the default schedule and are marked to keep
                // following it.
                newDevice.setTrackDefaultSchedule(true);
                newDevice.setGroup(group);
                newDevice.setOwner(systemAccount);

                log.debug("Saving new device '{}'", newDevice);

                // The entity returned by save, not newDevice, is kept as a candidate so that it
                // carries whatever the repository assigned on save.
                final Device savedDevice = deviceRepository.save(newDevice);

                // Only managed new devices are queued for discovery; unmanaged ones are saved but
                // not returned.
                if (device.isManaged()) {
                    discoveryCandidates.add(savedDevice);
                }
            }
        }

        // Updates are batched per zone: one findByIds query loads all target rows, keyed by id in
        // a map so each LocalDevice finds its entity without another query.
        for (final LocalZone localZone : localSystem.findDevices(LocalDevice::isUpdated)) {
                    final Set<LocalDevice> devices = localZone.getDevices();
                    log.debug("Updating '{}' device(s) in zone '{}'", devices.size(), localZone.getZoneId());

                    // find target devices
                    final Map<Long, Device> fetchedDevicesMap = deviceRepository
                            .findByIds(devices.stream().map(LocalDevice::getId).collect(Collectors.toSet()))
                            .stream()
                            .collect(Collectors.toMap(Device::getId, Function.identity()));

                    log.debug("Fetched '{}' device(s)", fetchedDevicesMap.size());

                    for (final LocalDevice device : devices) {
                        final Device deviceToUpdate = fetchedDevicesMap.get(device.getId());

                        log.debug("Updating device '{}' using '{}'", deviceToUpdate, device);

                        // update devices
                        if (device.getRequiredAction().isUpdateZoneId()) {
                            deviceToUpdate.setZone(zoneRepository.findById(device.getRequiredAction().getNewZoneId().getId())
                                    .orElseThrow(() -> new SyncOperationException("Zone with ID '" + device.getRequiredAction().getNewZoneId().getId() + "' not found in database")));
                        }

                        // An address change is the only update that makes an existing device a
                        // discovery candidate; changes to description, remote UUID or managed do
                        // not.
                        if (device.getRequiredAction().isUpdateAddress()) {
                            deviceToUpdate.setAddress(device.getRequiredAction().getNewAddress());
                            discoveryCandidates.add(deviceToUpdate);
                        }

                        if (device.getRequiredAction().isUpdateDescription()) {
                            deviceToUpdate.setDescription(device.getRequiredAction().getNewDescription());
                        }

                        if (device.getRequiredAction().isUpdateRemoteUuid()) {
                            deviceToUpdate.setRemoteUuid(device.getRequiredAction().getNewRemoteUuid());
                        }

                        if (device.getRequiredAction().isUpdateManaged()) {
                            deviceToUpdate.setManaged(device.getRequiredAction().isNewManaged());
                        }

                        log.debug("Saving updated device '{}'", deviceToUpdate);

                        // save devices
                        deviceRepository.save(deviceToUpdate);
                    }
        }

        // Device ids approved for deletion are gathered across all zones into one set, and the
        // repository call is skipped when that set is empty.
        if (shouldDeleteDevices) {
            final Set<Long> deviceIds = localSystem
                    .findDevices(LocalDevice::isRequiredLicenseDeletionApproved)
                    .stream()
                    .flatMap(z -> z.getDevices().stream())
                    .map(LocalDevice::getId)
                    .collect(Collectors.toSet());

            if (!deviceIds.isEmpty()) {
                log.debug("Deleting '{}' device(s) with IDs '{}'", deviceIds.size(), deviceIds);
                deviceRepository.delete(deviceIds);
            }
        }

        // Only a non-negative preset id is treated as a real preset; its last sync time is set in
        // epoch seconds.
        if (context.getSyncPresetId() >= 0) {
            log.debug("Updating last sync time to now for preset with ID '{}'", context.getSyncPresetId());

            final SyncPresetRepository syncPresetRepository = repositoryProvider.lookup(SyncPresetRepository.class);

            syncPresetRepository.updateLastSyncTime(context.getSyncPresetId(), Instant.now().getEpochSecond());
        }

        // Queried after all device writes in this call.
        final Set<Schedule> unusedSchedules = scheduleRepository.findUnusedSchedules();

        log.debug("Found '{}' unused schedule(s) '{}'", unusedSchedules.size(), unusedSchedules);
        log.debug("Returning '{}' discovery candidate(s)", discoveryCandidates.size());

        return BackupServiceParamsFromLocalSync.newInstance(
                defaultSchedule, unusedSchedules, discoveryCandidates, systemSettings.isDiscoverWhenAdded());
    }

    /**
     * Converts each device entity with LocalDevice.newInstance and builds the ZoneId from both the
     * database id and the UUID of the zone; every LocalZone made here is created with true as its
     * third argument.
     */
    private LocalZone map(final Zone zone, final Set<Device> devices) {
        final Set<LocalDevice> localDevices = devices
                .stream()
                .map(LocalDevice::newInstance)
                .collect(Collectors.toSet());

        final ZoneId zoneId = ZoneId.newInstance(zone.getId(), zone.getUuid());

        return LocalZone.newInstance(zoneId, localDevices, true);
    }

}
