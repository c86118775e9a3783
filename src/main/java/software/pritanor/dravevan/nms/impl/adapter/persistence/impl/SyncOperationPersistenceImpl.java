/*
 * Translates between the sync operation's in-memory model (LocalSystem, LocalZone, LocalDevice)
 * and the database. The two read methods load zones or a single device and wrap them in that
 * model. The two write entry points share one routine that adds, updates and optionally deletes
 * devices, then returns what the backup and discovery step needs. A separate method saves the
 * operation's progress counters as an import history record. Each method looks up its repositories
 * from the provider when it runs, and the class holds no state between calls beyond its three
 * final collaborators.
 */
package software.pritanor.dravevan.nms.impl.adapter.persistence.impl;

import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.account.SystemAccountRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.zone.ZoneEntity;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalDevice;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalZone;
import software.pritanor.dravevan.nms.impl.sync_operation.SyncOperationProgress;
import software.pritanor.dravevan.nms.impl.sync_operation.ZoneId;
import software.pritanor.dravevan.nms.impl.use_case.ImportErrorMessageHelper;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.NmsUtils;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperationContext;
import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;
import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Slf4j
@Builder
public class SyncOperationPersistenceImpl implements SyncOperationPersistence {

    /**
     * Source of every repository used here; each method looks up the repositories it needs on each
     * call.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * Used for the batch load of devices being updated and for the batch delete, instead of
     * DeviceRepository.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    /**
     * Turns the objects returned by deviceDatabaseService back into DeviceEntity instances so they
     * can be changed and saved through DeviceRepository.
     */
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Takes the license key from the oldest group and the description policy from the oldest
     * settings row. It then loads the requested zones together with their devices and wraps each
     * one as a LocalZone. Zones come back in a Set, so LocalZone equality decides which ones count
     * as duplicates.
     */
    @Override
    public LocalSystem getLocalSystem(@NonNull Set<Long> zoneIds) {

        log.debug("[getLocalSystem] zone id(s) '{}'", zoneIds);

        String licenseKey = repositoryProvider.lookup(GroupRepository.class)
                .findFirstByOrderByCreateTimeAsc()
                .getLicenseKey();

        SystemSettingsRepository systemSettingsRepository = repositoryProvider.lookup(SystemSettingsRepository.class);
        SystemSettings settings = systemSettingsRepository.findFirstByOrderByCreateTimeAsc().orElse(null);
        DescriptionUpdatePolicy policy = settings.getDescriptionUpdatePolicy();

        // Each raw id is wrapped with Identity.of because the zone query takes identities, so {3,
        // 7} becomes a two-element identity list.
        List<Identity> zoneIdentities = zoneIds.stream().map(Identity::of).collect(Collectors.toList());

        // The devices returned with each zone go straight into createLocalZone, so the resulting
        // LocalZone holds all of that zone's devices.
        Set<LocalZone> localZones = repositoryProvider.lookup(ZoneRepository.class)
                .findAllByZoneIdentityAndFetchDevices(zoneIdentities)
                .stream()
                .map(
                        zone -> createLocalZone(zone, zone.getDevices())
                ).collect(Collectors.toSet());

        LocalSystem localSystem = LocalSystem.newInstance(licenseKey, policy, localZones);

        log.debug("Returning '{}'", localSystem);
        return localSystem;
    }

    /**
     * The given UUID is matched against a device's remote UUID, not a zone's. The method returns
     * an empty Optional when no device matches, and otherwise returns that device's zone.
     */
    @Override
    public Optional<LocalZone> getLocalZoneDevicesByRemoteUuid(@NonNull String remoteZoneUuid) {

        log.debug("[getLocalDeviceByRemoteUuid] remote UUID '{}'", remoteZoneUuid);

        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class)
                .findByRemoteUuid(remoteZoneUuid);

        if (Objects.isNull(device)) {
            return Optional.empty();
        } else {

            // The zone is built from only the matched device, so other devices in the same zone
            // are not included in the result.
            return Optional.of(createLocalZone(device.getZone(), Collections.singleton(device)));
        }
    }

    /**
     * Same routine as createUpdateAndDelete, but with deletion turned off, so approved deletions
     * are ignored.
     */
    @Override
    public BackupServiceParamsFromLocalSync createAndUpdate(
            @NonNull LocalSystem localSystem,
            @NonNull SyncOperationContext context
    ) throws SyncOperationException {

        return performCUDOperationsOnLocalSystem(localSystem, context, false);
    }

    /**
     * Applies additions and updates, then deletes devices whose license deletion was approved.
     */
    @Override
    public BackupServiceParamsFromLocalSync createUpdateAndDelete(
            @NonNull LocalSystem localSystem,
            @NonNull SyncOperationContext context
    ) throws SyncOperationException {

        return performCUDOperationsOnLocalSystem(localSystem, context, true);
    }

    /**
     * Copies the progress counters into a new ImportHistoryJob, combines any recorded error with
     * the import result into one message, and saves the record.
     */
    @Override
    public void saveImportHistoryJob(@NonNull SyncOperationContext context) {

        log.debug("[saveImportHistoryJob] context '{}'", context);

        SyncOperationProgress progress = context.getOperationProgress();

        ImportResult importResult = NmsUtils.from(context);

        net.dravevan.common.lang.Error error = progress.getError();
        // When progress has no error, null is passed on to the helper instead of error details.
        String stringError = error == null ? null : error.getDetails();

        String importErrorMessage = ImportErrorMessageHelper.getImportError(stringError, importResult);

        ImportHistoryJob importHistoryJob = new ImportHistoryJob();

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

        repositoryProvider.lookup(ImportHistoryJobRepository.class)
                .save(importHistoryJob);

        log.debug("[saveImportHistoryJob] saved '{}'", importHistoryJob);
    }

    /**
     * Steps run in a fixed order: load defaults, resolve the owner account, add devices, update
     * devices, optionally delete, stamp the preset, then query unused schedules.
     * discoveryCandidates collects new managed devices and any device whose address changed. A
     * missing account or zone stops the routine with a SyncOperationException, and the remaining
     * steps do not run.
     */
    private BackupServiceParamsFromLocalSync performCUDOperationsOnLocalSystem(
            LocalSystem localSystem,
            SyncOperationContext context,
            boolean shouldDeleteDevices
    ) throws SyncOperationException {

        ScheduleRepository scheduleRepository = repositoryProvider.lookup(ScheduleRepository.class);
        DeviceRepository deviceRepository = repositoryProvider.lookup(DeviceRepository.class);
        ZoneRepository zoneRepository = repositoryProvider.lookup(ZoneRepository.class);
        SystemSettingsRepository systemSettingsRepository = repositoryProvider.lookup(SystemSettingsRepository.class);
        GroupRepository groupRepository = repositoryProvider.lookup(GroupRepository.class);

        // This default schedule is assigned to every device created below and is also returned to
        // the caller.
        ScheduleEntity defaultSchedule = scheduleRepository.findByIsDefaultIsTrue();
        SystemSettings systemSettings = systemSettingsRepository.findFirstByOrderByCreateTimeAsc().orElse(null);
        GroupEntity group = groupRepository.findFirstByOrderByCreateTimeAsc();

        // Filled during additions and updates, then handed to the backup service parameters as the
        // devices to discover.
        Set<DeviceEntity> discoveryCandidates = new HashSet<>();

        SystemAccountEntity systemAccount = null;
        // With no account identity, new devices get a null owner. An identity whose account is
        // missing aborts the routine before any device is written.
        Long accountId = Objects.nonNull(context.getAccountIdentity()) ? context.getAccountIdentity().getId() : null;
        if (Objects.nonNull(accountId)) {

            log.debug("Looking for account by ID '{}'", accountId);

            systemAccount = repositoryProvider.lookup(SystemAccountRepository.class)
                    .findById(accountId);

            if (Objects.isNull(systemAccount)) {

                throw new SyncOperationException("Account with ID '" + accountId + "' not found in database");
            }
        }

        // ZONES
        // device ADDITION
        Set<LocalZone> zonesWithNewDevices = localSystem.findDevices(LocalDevice::isRequiredLicenseAdditionApproved);
        // Each zone entity is looked up once and shared by all new devices in that local zone. If
        // the zone is unknown, the routine throws before saving any of that zone's devices.
        for (LocalZone localZone : zonesWithNewDevices) {

            ZoneId zoneId = localZone.getZoneId();

            log.debug("Looking for zone by ID '{}'", zoneId);

            ZoneEntity zone = zoneRepository.findById(zoneId.getId())
                    .orElseThrow(
                            () -> new SyncOperationException("Zone with ID '" + zoneId.getId() + "' not found in database")
                    );

            Set<LocalDevice> devices = localZone.getDevices();

            for (LocalDevice device : devices) {

                DeviceEntity newDevice = new DeviceEntity();
                newDevice.setUuid(device.getUuid());
                newDevice.setRemoteUuid(device.getRemoteUuid());
                newDevice.setAddress(device.getAddress());
                newDevice.setDescription(device.getDescription());
                newDevice.setManaged(device.isManaged());

                newDevice.setZone(zone);
                newDevice.setSchedule(defaultSchedule);
                // New devices follow the default schedule rather than carrying their own.
                newDevice.setTrackDefaultSchedule(true);
                newDevice.setGroup(group);
                newDevice.setOwner(systemAccount);

                log.debug("Saving new device '{}'", newDevice);
                DeviceEntity savedDevice = deviceRepository.save(newDevice);

                // Only managed devices become candidates, and the entity returned by save is kept
                // rather than the unsaved instance.
                if (device.isManaged()) {

                    discoveryCandidates.add(savedDevice);
                }
            }
        }

        // device UPDATES
        for (LocalZone updatedZone : localSystem.findDevices(LocalDevice::isUpdated)) {

                    // Devices are grouped by zone only for this loop and the log; each one is
                    // matched by its own id, not by the zone.
                    Set<LocalDevice> updatedDevices = updatedZone.getDevices();
                    log.debug("Updating '{}' device(s) in zone '{}'", updatedDevices.size(), updatedZone.getZoneId());

                    // Loads every device in the group in one call, converts the results to
                    // entities and indexes them by id, so each update below is a map lookup.
                    // Collectors.toMap throws IllegalStateException if two distinct entities share
                    // an id.
                    Map<Long, DeviceEntity> fetchedDevicesMap = deviceDatabaseService.findAllByIdentityInAndFetchZone(
                            updatedDevices.stream()
                                    .map(LocalDevice::getId)
                                    .map(Identity::of)
                                    .collect(Collectors.toList())
                    ).getData().stream()
                            .map(deviceMapper::toEntity)
                            .collect(Collectors.toSet()).stream()
                            .collect(Collectors.toMap(AbstractEntity::getId, Function.identity()));

                    log.debug("Fetched '{}' device(s)", fetchedDevicesMap.size());

                    for (LocalDevice updatedDevice : updatedDevices) {

                        // LocalDevice ids and AbstractEntity ids are the same Long keys, which is
                        // what makes this lookup line up.
                        DeviceEntity deviceToUpdate = fetchedDevicesMap.get(updatedDevice.getId());
                        log.debug("Updating device '{}' using '{}'", deviceToUpdate, updatedDevice);

                        // Each flag on the required action is checked separately, so only the
                        // flagged fields change and several can change in one pass.
                        if (updatedDevice.getRequiredAction().isUpdateZoneId()) {

                            // The target zone must exist; otherwise the routine throws and the
                            // device is not saved.
                            deviceToUpdate.setZone(
                                    zoneRepository.findById(updatedDevice.getRequiredAction().getNewZoneId().getId())
                                            .orElseThrow(() -> new SyncOperationException("Zone with ID '" + updatedDevice.getRequiredAction().getNewZoneId().getId() + "' not found in database"))
                            );
                        }

                        if (updatedDevice.getRequiredAction().isUpdateAddress()) {

                            deviceToUpdate.setAddress(updatedDevice.getRequiredAction().getNewAddress());
                            // A changed address makes the device a discovery candidate whether or
                            // not it is managed.
                            discoveryCandidates.add(deviceToUpdate);
                        }

                        if (updatedDevice.getRequiredAction().isUpdateDescription()) {

                            deviceToUpdate.setDescription(updatedDevice.getRequiredAction().getNewDescription());
                        }

                        if (updatedDevice.getRequiredAction().isUpdateRemoteUuid()) {

                            deviceToUpdate.setRemoteUuid(updatedDevice.getRequiredAction().getNewRemoteUuid());
                        }

                        if (updatedDevice.getRequiredAction().isUpdateManaged()) {

                            deviceToUpdate.setManaged(updatedDevice.getRequiredAction().isNewManaged());
                        }

                        log.debug("Saving updated device '{}'", deviceToUpdate);
                        // Saved once, after all flagged changes have been applied.
                        deviceRepository.save(deviceToUpdate);
                    }
        }

        // device DELETION
        if (shouldDeleteDevices) {

            // Gathers the ids of approved deletions from all zones into one flat list for a single
            // batch delete.
            List<Identity> deviceIdentities = localSystem.findDevices(LocalDevice::isRequiredLicenseDeletionApproved).stream()
                    .flatMap(z -> z.getDevices().stream())
                    .map(LocalDevice::getId)
                    .map(Identity::of)
                    .collect(Collectors.toList());

            // The delete call is skipped entirely when no deletion was approved.
            if (!deviceIdentities.isEmpty()) {

                deviceDatabaseService.deleteAllByIdentityIn(deviceIdentities);
            }
        }

        // update sync preset last run time
        if (context.getSyncPresetId() >= 0) {

            // Only a preset id of zero or more is stamped; a negative id leaves every preset
            // untouched.
            log.debug("Updating last sync time to now for preset with ID '{}'", context.getSyncPresetId());

            // The last sync time is stored as whole epoch seconds, taken when this step runs.
            repositoryProvider.lookup(SyncPresetRepository.class)
                    .updateLastSyncTime(context.getSyncPresetId(), Instant.now().getEpochSecond());
        }

        // Queried only after all of the writes above, and passed on together with the default
        // schedule.
        Set<ScheduleEntity> unusedSchedules = scheduleRepository.findUnusedSchedules();
        log.debug("Found '{}' unused schedule(s) '{}'", unusedSchedules.size(), unusedSchedules);

        log.debug("Returning '{}' discovery candidate(s)", discoveryCandidates.size());

        // The two settings flags, read from the oldest settings row loaded at the start, are
        // passed through as whether to discover and whether to back up added devices.
        return BackupServiceParamsFromLocalSync.newInstance(
                defaultSchedule, unusedSchedules, discoveryCandidates,
                systemSettings.isDiscoverWhenAdded(), systemSettings.isBackupWhenAdded()
        );
    }

    /**
     * Converts each entity to a LocalDevice and pairs the zone's id and UUID into a ZoneId. The
     * devices are collected into a Set, so LocalDevice equality decides which ones count as
     * duplicates.
     */
    private LocalZone createLocalZone(ZoneEntity zone, Set<DeviceEntity> devices) {

        Set<LocalDevice> localDevices = devices.stream()
                .map(LocalDevice::newInstance)
                .collect(Collectors.toSet());

        ZoneId zoneId = ZoneId.newInstance(zone.getId(), zone.getUuid());

        return LocalZone.newInstance(zoneId, localDevices, true);
    }
}
