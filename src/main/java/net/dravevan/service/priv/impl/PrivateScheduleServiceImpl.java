/*
 * Manages schedules and keeps everything that points at a schedule consistent when schedules are
 * created, deleted or made default. Writes go through repositories fetched from the provider, and
 * changes are announced as entity-set change events carrying the acting user. Deleting a schedule
 * first moves devices and sync, scan and push presets onto the default schedule and re-registers
 * the affected schedules with the background services, then deletes the row. Changing the default
 * flips the flag on two schedules, reconfigures the three retention cleanup services for the new
 * default, and moves the items that track the default. Read methods build display rows for
 * scheduled imports, scans, pushes and retention cleanups, and the conversion methods wrap the
 * shared converter's errors in ServiceException.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ConversionException;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.User;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.data.ScheduleRepresentationConverter;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.RetentionPolicy;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.tag.PrivateTagService;
import net.dravevan.system.service.impl.DeleteBackupService;
import net.dravevan.system.service.impl.DeleteHistoryJobService;
import net.dravevan.system.service.impl.DeletePushJobService;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.system.service.impl.InternalNetworkScanService;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.system.service.impl.NmsSyncService;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Private {@link PrivateScheduleService} implementation.
 */
@Slf4j
@Builder
public class PrivateScheduleServiceImpl implements PrivateScheduleService {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DeleteBackupService deleteBackupService;
    @NonNull
    private final DeleteHistoryJobService deleteHistoryJobService;
    @NonNull
    private final DeletePushJobService deletePushJobService;
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;
    @NonNull
    private final NmsSyncService nmsSyncService;
    @NonNull
    private final InternalNetworkScanService internalNetworkScanService;
    @NonNull
    private final InternalPushService internalPushService;
    @NonNull
    private final PrivateTagService privateTagService;
    /**
     * Repositories are not held as fields; each method looks up the repository it needs by class
     * through this provider at the point of use.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScheduleEntity createSchedule(@NonNull CreateScheduleDto createScheduleDto, DravevanUser dravevanUser)
        throws ServiceException {

        log.info("Saving schedule '{}'", createScheduleDto);

        try {
            // Conversion runs first, so an invalid DTO fails here as a ServiceException before
            // anything is read or saved, and the integrity handler below does not catch it.
            final ScheduleEntity schedule = this.convertCreateScheduleDto(createScheduleDto);

            // New schedules are attached to the oldest group, the first one when ordered by
            // creation time.
            schedule.setGroup(this.repositoryProvider.lookup(GroupRepository.class)
                                                     .findFirstByOrderByCreateTimeAsc());

            final ScheduleEntity scheduleEntity = this.repositoryProvider.lookup(ScheduleRepository.class)
                                                                         .save(schedule);

            // The event is published only after the save returned, and this ADD event carries only
            // the entity type, not the saved schedule.
            this.eventPublisher.publishEvent(new EntitySetChangeEvent(ScheduleEntity.class, EntitySetOperation.ADD).withUserInfo(dravevanUser));

            return scheduleEntity;
        } catch (DataIntegrityViolationException e) {
            // Any integrity violation raised by the save is reported as a duplicate schedule,
            // without the original exception as cause. Spring rolls back by default only on
            // unchecked exceptions; rollbackFor on this method makes this ServiceException roll
            // the transaction back too.
            throw new ServiceException("Schedule already exists");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScheduleEntity convertCreateScheduleDto(@NonNull final CreateScheduleDto createScheduleDto) throws ServiceException {
        try {
            // Delegates to the converter singleton; a ConversionException is rethrown as
            // ServiceException with the same message and the original kept as cause.
            return ScheduleRepresentationConverter.getInstance().convertCreateScheduleDto(createScheduleDto);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteSchedules(@NonNull Collection<ScheduleEntity> schedules, @NonNull DravevanUser dravevanUser) throws ServiceException {

        // The oldest group is looked up once and passed to every per-schedule deletion instead of
        // being fetched per schedule.
        GroupEntity group = this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        // All deletions share one transaction with rollbackFor ServiceException, so a failure on
        // any schedule also undoes the reassignments and deletions already done for earlier ones.
        // For example, deleting [A, Default] fails on Default and leaves A and its dependents
        // unchanged.
        for (ScheduleEntity schedule : schedules) {
            this.deleteSchedule(dravevanUser, schedule, group);
        }
    }

    /**
     * Steps run in a fixed order: reject the default, move devices, then sync, scan and push
     * presets, and only then delete the row, so nothing is left pointing at the removed schedule.
     */
    private void deleteSchedule(DravevanUser dravevanUser, ScheduleEntity schedule, GroupEntity group) throws ServiceException {
        log.info("Deleting schedule '{}'", schedule.getName());

        // not delete default schedule
        if (Boolean.TRUE.equals(schedule.getIsDefault())) {
            log.info("Default schedule cannot be deleted");
            throw new ServiceException("Default schedule cannot be deleted.");
        }

        // find any devices using this schedule, set to default is exist
        this.updateDevicesOnScheduleRemoval(dravevanUser.getAccount(), schedule, group);

        // find any nms sync presets using this schedule, set to default is exist
        this.updateNmsSyncPresetsOnScheduleRemoval(schedule, dravevanUser);

        // find any network scan configs using this schedule, set to default is exist
        this.updateScanPresetsOnScheduleRemoval(schedule, dravevanUser);

        // find any push presets using this schedule, set to default is exist
        this.updatePushPresetsOnScheduleRemoval(schedule, dravevanUser);

        // The row is deleted only after all dependents were saved with the default schedule.
        this.repositoryProvider.lookup(ScheduleRepository.class)
                               .delete(schedule);

        log.info("Schedule deleted. '{}'", schedule);

        // Unlike the ADD event on create, this REMOVE event carries the deleted schedule as a
        // one-element list.
        this.eventPublisher.publishEvent(new EntitySetChangeEvent(ScheduleEntity.class, EntitySetOperation.REMOVE, Collections.singletonList(schedule))
                                                 .withUserInfo(dravevanUser));
    }

    private void updateDevicesOnScheduleRemoval(SystemAccountEntity account, ScheduleEntity schedule, GroupEntity group) throws ServiceException {
        // Every device using this schedule is loaded so access can be checked against the whole
        // set before anything changes.
        Set<DeviceEntity> affectedDevices = this.repositoryProvider.lookup(DeviceRepository.class).findAllBySchedule(schedule);

        // user without access to even one affected device may not delete this schedule
        if (!privateTagService.hasAccountAccessToDevices(account, affectedDevices)) {
            // A single inaccessible device blocks the deletion of the schedule for this account.
            throw new ServiceException("Sorry, you can't delete this schedule. It is used by devices you don't have access to.");
        }

        // The bulk repository update moves the devices to the default schedule; the returned count
        // is cast to int and used only for the log line.
        int updated = (int) this.repositoryProvider.lookup(DeviceRepository.class).updateScheduleToDefault(schedule);

        if (updated > 0) {
            log.info("'{}' devices updated to default schedule", updated);
        }

        // The schedule is removed from discovery backup scheduling unconditionally, since the
        // update above moved its devices away.
        discoveryBackupService.removeSchedule(schedule);
    }

    private void updateNmsSyncPresetsOnScheduleRemoval(@NonNull ScheduleEntity schedule, @NonNull DravevanUser dravevanUser) {

        // The default schedule is read once and shared by every sync preset moved below.
        ScheduleEntity defaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();

        Set<SyncPreset> presets = this.repositoryProvider.lookup(SyncPresetRepository.class).findBySchedule(schedule);

        presets.forEach(preset -> {
            preset.setSchedule(defaultSchedule);
            // Setting the tracking flag makes these presets follow later default changes, because
            // the default-change path selects sync presets by this flag.
            preset.setTrackDefaultSchedule(true);
        });

        this.repositoryProvider.lookup(SyncPresetRepository.class).saveAll(presets);

        // The sync service is keyed by schedule id; the removed schedule's id is unscheduled even
        // when no preset used it.
        nmsSyncService.unschedule(schedule.getId());

        // After the move each preset points at the default, so this registers the default
        // schedule's id once per moved preset; with no presets nothing is registered.
        presets.forEach(syncPreset -> nmsSyncService.schedule(syncPreset.getSchedule().getId()));

        // The MODIFY event is published even when no preset was found, in which case it carries an
        // empty set.
        this.eventPublisher.publishEvent(new EntitySetChangeEvent(SyncPreset.class, EntitySetOperation.MODIFY, presets).withUserInfo(dravevanUser));
    }

    /**
     * Same reassignment as for sync presets, except that the scan service is keyed by the schedule
     * entity rather than its id.
     */
    private void updateScanPresetsOnScheduleRemoval(ScheduleEntity schedule, DravevanUser dravevanUser) {
        final Set<ScanPreset> presets = this.repositoryProvider.lookup(ScanPresetRepository.class).findBySchedule(schedule);

        ScheduleEntity defaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();

        presets.forEach(config -> {
            config.setSchedule(defaultSchedule);
            // The tracking flag lets later default changes move these scan presets again through
            // findDefaultScheduleTrackingConfigs.
            config.setTrackDefaultSchedule(true);
        });

        // update network scan configs in db
        this.repositoryProvider.lookup(ScanPresetRepository.class).saveAll(presets);

        // remove schedule to be deleted
        this.internalNetworkScanService.removeSchedule(schedule);

        // (re)schedule other jobs
        for (ScanPreset preset : presets) {
            // The null check skips presets whose schedule is null, for example when the default
            // lookup returned no schedule.
            if (Objects.nonNull(preset.getSchedule())) {
                this.internalNetworkScanService.addSchedule(preset.getSchedule());
            }
        }

        // Published even for an empty preset set.
        this.eventPublisher.publishEvent(new EntitySetChangeEvent(ScanPreset.class, EntitySetOperation.MODIFY, presets).withUserInfo(dravevanUser));
    }

    /**
     * Push presets go through the same steps as scan presets, using the push service to unregister
     * and register schedules.
     */
    private void updatePushPresetsOnScheduleRemoval(ScheduleEntity schedule, DravevanUser dravevanUser) {
        Set<PushPresetEntity> configs = this.repositoryProvider.lookup(PushPresetRepository.class).findBySchedule(schedule);

        ScheduleEntity defaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();

        configs.forEach(config -> {
            config.setSchedule(defaultSchedule);
            // Tracking flag set so these presets follow the next default change.
            config.setTrackDefaultSchedule(true);
        });

        // update push configs in db
        this.repositoryProvider.lookup(PushPresetRepository.class).saveAll(configs);

        // remove schedule to be deleted
        this.internalPushService.removeSchedule(schedule);

        // (re)schedule other jobs
        for (PushPresetEntity preset : configs) {
            // Skips presets that were left without a schedule by the assignment above.
            if (Objects.nonNull(preset.getSchedule())) {
                this.internalPushService.addSchedule(preset.getSchedule());
            }
        }

        // Published even for an empty set of push presets.
        this.eventPublisher.publishEvent(new EntitySetChangeEvent(PushPresetEntity.class, EntitySetOperation.MODIFY, configs).withUserInfo(dravevanUser));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public Tuple<ScheduleEntity, ScheduleEntity> makeScheduleDefault(@NonNull ScheduleEntity newDefaultSchedule, @NonNull DravevanUser dravevanUser)
        throws ServiceException {
        log.info("Updating schedule '{}' to be default", newDefaultSchedule);

        // The group is used only as the payload of the MODIFY event below.
        GroupEntity group = this.repositoryProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();

        ScheduleEntity currentDefaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();

        // Relies on ScheduleEntity.equals; requesting the current default is rejected before any
        // write, so there is nothing to undo even though this method's @Transactional has no
        // rollbackFor.
        if (currentDefaultSchedule.equals(newDefaultSchedule)) {
            log.info("Schedule '{}' already default", newDefaultSchedule);

            throw new ServiceException("Schedule is already default.");
        }

        // Both flags change in memory first; the old default is saved before the new one.
        currentDefaultSchedule.setIsDefault(false);
        newDefaultSchedule.setIsDefault(true);

        // Save results are reassigned because a Spring Data save may return a different instance,
        // and all later steps and the returned tuple must use the saved ones.
        currentDefaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).save(currentDefaultSchedule);
        newDefaultSchedule = this.repositoryProvider.lookup(ScheduleRepository.class).save(newDefaultSchedule);

        this.eventPublisher.publishEvent(
            new EntitySetChangeEvent(ScheduleEntity.class, EntitySetOperation.MODIFY, group).withUserInfo(dravevanUser));

        // The three retention cleanup services run on the default schedule, so each is
        // reconfigured for the new default before dependents are moved.
        this.updateHistoryJobRetentionOnDefaultScheduleChange(newDefaultSchedule);
        this.updateBackupRetentionOnDefaultScheduleChange(newDefaultSchedule);
        this.updatePushJobRetentionOnDefaultScheduleChange(newDefaultSchedule);

        // Each helper moves its own kind of item from the old default to the new one and updates
        // the matching background service.
        this.updateDevicesOnDefaultScheduleChange(currentDefaultSchedule, newDefaultSchedule, dravevanUser);
        this.updateNmsSyncPresetsOnDefaultScheduleChanged(currentDefaultSchedule, newDefaultSchedule, dravevanUser);
        this.updateScanPresetsOnDefaultScheduleChanged(currentDefaultSchedule, newDefaultSchedule, dravevanUser);
        this.updatePushPresetsOnDefaultScheduleChanged(currentDefaultSchedule, newDefaultSchedule, dravevanUser);

        // The tuple holds the new default first and the previous default second.
        return new Tuple<>(newDefaultSchedule, currentDefaultSchedule);
    }

    private void updateDevicesOnDefaultScheduleChange(ScheduleEntity currentDefaultSchedule, ScheduleEntity newDefaultSchedule, DravevanUser dravevanUser) {
        // Only devices currently on the old default are candidates; of those, only ones that track
        // the default move.
        Set<DeviceEntity> devices = this.repositoryProvider.lookup(DeviceRepository.class).findAllBySchedule(currentDefaultSchedule);
        Set<DeviceEntity> updatedDevices = new HashSet<>();

        for (DeviceEntity device : devices) {
            // A null tracking flag counts as not tracking, so such devices keep the old default
            // schedule.
            if (Boolean.TRUE.equals(device.getTrackDefaultSchedule())) {
                device.setSchedule(newDefaultSchedule);
                updatedDevices.add(device);
            }
        }

        // Save and event happen only when at least one device moved.
        if (!updatedDevices.isEmpty()) {
            this.repositoryProvider.lookup(DeviceRepository.class).saveAll(updatedDevices);

            eventPublisher.publishEvent(
                new EntitySetChangeEvent(DeviceEntity.class, EntitySetOperation.MODIFY, updatedDevices).withUserInfo(dravevanUser));
        }

        // Counted after the save so only devices that kept the old schedule remain; with none
        // left, the old schedule is dropped from discovery backups. Example: 3 devices on the old
        // default, 2 tracking, leaves a count of 1, so the old schedule stays registered.
        if (this.repositoryProvider.lookup(DeviceRepository.class).countBySchedule(currentDefaultSchedule) == 0) {
            discoveryBackupService.removeSchedule(currentDefaultSchedule);
        }

        // The new default is registered even when no device moved to it.
        discoveryBackupService.addSchedule(newDefaultSchedule);
    }

    private void updateNmsSyncPresetsOnDefaultScheduleChanged(ScheduleEntity currentDefaultSchedule, ScheduleEntity newDefaultSchedule,
                                                              DravevanUser dravevanUser) {

        // Selects every preset with the tracking flag, not only those that were on the old
        // default.
        Set<SyncPreset> presets = this.repositoryProvider.lookup(SyncPresetRepository.class).findByTrackDefaultScheduleIsTrue();

        if (!presets.isEmpty()) {
            presets.forEach(preset -> preset.setSchedule(newDefaultSchedule));

            this.repositoryProvider.lookup(SyncPresetRepository.class).saveAll(presets);
            eventPublisher.publishEvent(
                new EntitySetChangeEvent(SyncPreset.class, EntitySetOperation.MODIFY, presets).withUserInfo(dravevanUser));

            // The sync service is switched only when at least one tracking preset exists; with
            // none, the old default's registration is left as it was.
            nmsSyncService.unschedule(currentDefaultSchedule.getId());
            nmsSyncService.schedule(newDefaultSchedule.getId());
        }
    }

    private void updateScanPresetsOnDefaultScheduleChanged(ScheduleEntity currentDefaultSchedule, ScheduleEntity newDefaultSchedule, DravevanUser dravevanUser) {

        // Loads the scan presets that track the default schedule.
        Set<ScanPreset> configs = this.repositoryProvider.lookup(ScanPresetRepository.class).findDefaultScheduleTrackingConfigs();

        if (!configs.isEmpty()) {
            configs.forEach(config -> config.setSchedule(newDefaultSchedule));
            this.repositoryProvider.lookup(ScanPresetRepository.class).saveAll(configs);
            eventPublisher.publishEvent(
                new EntitySetChangeEvent(ScanPreset.class, EntitySetOperation.MODIFY, configs).withUserInfo(dravevanUser));

            // The scan service is switched only when tracking presets were found, old schedule
            // removed before the new one is added.
            this.internalNetworkScanService.removeSchedule(currentDefaultSchedule);
            this.internalNetworkScanService.addSchedule(newDefaultSchedule);
        }
    }

    private void updatePushPresetsOnDefaultScheduleChanged(ScheduleEntity currentDefaultSchedule, ScheduleEntity newDefaultSchedule, DravevanUser dravevanUser) {

        // Loads the push presets that track the default schedule.
        Set<PushPresetEntity> configs = this.repositoryProvider.lookup(PushPresetRepository.class).findDefaultScheduleTrackingConfigs();

        if (!configs.isEmpty()) {
            configs.forEach(config -> config.setSchedule(newDefaultSchedule));
            this.repositoryProvider.lookup(PushPresetRepository.class).saveAll(configs);
            eventPublisher.publishEvent(
                new EntitySetChangeEvent(PushPresetEntity.class, EntitySetOperation.MODIFY, configs).withUserInfo(dravevanUser));

            // As with scans, the push service is switched only when tracking presets exist.
            this.internalPushService.removeSchedule(currentDefaultSchedule);
            this.internalPushService.addSchedule(newDefaultSchedule);
        }
    }

    private void updateBackupRetentionOnDefaultScheduleChange(@NonNull ScheduleEntity newDefaultSchedule) {
        // Backup retention is read as a single stored setting.
        BackupsRetention retention = this.repositoryProvider.lookup(BackupsRetentionRepository.class).getRetention();

        // The service is stopped, given the new schedule and retention, and started only when the
        // retention is enabled, so a disabled retention leaves it stopped with the new schedule
        // stored.
        this.deleteBackupService.stop();

        this.deleteBackupService.setSchedule(newDefaultSchedule);
        this.deleteBackupService.setRetention(retention);

        if (retention.isEnabled()) {
            this.deleteBackupService.start();
        }
    }

    private void updateHistoryJobRetentionOnDefaultScheduleChange(@NonNull ScheduleEntity newDefaultSchedule) {
        // History-job retention follows the same stop, reconfigure, conditional start sequence as
        // backups.
        HistoryJobsRetention retention = this.repositoryProvider.lookup(HistoryJobsRetentionRepository.class).getRetention();

        this.deleteHistoryJobService.stop();

        this.deleteHistoryJobService.setSchedule(newDefaultSchedule);
        this.deleteHistoryJobService.setRetention(retention);

        if (retention.isEnabled()) {
            this.deleteHistoryJobService.start();
        }
    }

    private void updatePushJobRetentionOnDefaultScheduleChange(@NonNull ScheduleEntity newDefaultSchedule) {
        // Push retention may be missing; when several exist, the first by creation time is used.
        Optional<PushRetention> retention = this.repositoryProvider.lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc();

        this.deletePushJobService.stop();

        this.deletePushJobService.setSchedule(newDefaultSchedule);
        // When no retention exists, the service keeps whatever retention it had, gets only the new
        // schedule, and stays stopped.
        retention.ifPresent(this.deletePushJobService::setRetention);

        if (retention.isPresent() && retention.get().isEnabled()) {
            this.deletePushJobService.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public boolean scheduledTasksExist() {
        boolean syncPresetsScheduled = this.repositoryProvider.lookup(SyncPresetRepository.class).isAtLeastOneScheduled();
        boolean areNetworkScansScheduled = this.repositoryProvider.lookup(ScanPresetRepository.class).isAtLeastOneScheduled();
        long count = this.repositoryProvider.lookup(DeviceRepository.class).countByScheduleNotNullAndManagedIsTrue();
        // True when at least one managed device has a schedule, or at least one sync or scan
        // preset is scheduled.
        return count > 0 || syncPresetsScheduled || areNetworkScansScheduled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public Set<ScheduleEntity> getSchedules() {
        log.debug("Getting schedule");
        // Returns every schedule unpaged.
        return this.repositoryProvider.lookup(ScheduleRepository.class).findAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public Page<ScheduleEntity> getSchedules(@NonNull Pageable pageable) {
        // Paging and sorting are left entirely to the repository.
        return this.repositoryProvider.lookup(ScheduleRepository.class).findAll(pageable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledImportTasks() {
        // Only presets with a schedule are loaded, so getSchedule() below is non-null for each of
        // them.
        Set<SyncPreset> scheduledPresets = this.repositoryProvider.lookup(SyncPresetRepository.class).findAllByScheduleIsNotNull();

        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        scheduledPresets.forEach(preset -> {
            StringBuilder taskNameBuilder = new StringBuilder();
            // A row label starts with the importer type's toString, followed by a source in
            // parentheses.
            taskNameBuilder.append(preset.getImporterType().toString());

            // One importer type shows a fixed endpoint as its source; every other type shows the
            // address from the preset's connection details.
            if (preset.getImporterType() == ImporterType.PANOPTA) {
                taskNameBuilder.append(" (")
                               .append("https://aggregator2.panopta.com/v2/ncm_device_inventory")
                               .append(")");
            } else {
                taskNameBuilder.append(" (")
                               .append(preset.getConnectionDetails()
                                             .getAddress())
                               .append(")");
            }

            // Each row pairs the built label with the name of the preset's schedule.
            scheduledTasks.add(new ScheduledTask(taskNameBuilder.toString(), preset.getSchedule()
                                                                                   .getName()));
        });

        return scheduledTasks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledScanTasks() {
        // All scan presets are loaded and unscheduled ones are filtered out in memory below.
        Set<ScanPreset> networkScans = this.repositoryProvider.lookup(ScanPresetRepository.class).findAll();

        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        networkScans.forEach(config -> {
            if (Objects.nonNull(config.getSchedule())) {
                StringBuilder taskNameBuilder = new StringBuilder();

                // Example: name "Core" with description "Nightly" gives "Core - Nightly"; a null
                // description gives just "Core".
                taskNameBuilder.append(config.getName());

                // append also network scan description if it is defined
                if (Objects.nonNull(config.getDescription())) {
                    taskNameBuilder.append(" - ")
                                   .append(config.getDescription());
                }

                // The row shows the preset's schedule name, which the null check above guarantees
                // exists.
                scheduledTasks.add(new ScheduledTask(taskNameBuilder.toString(), config.getSchedule()
                                                                                       .getName()));
            }
        });

        return scheduledTasks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledPushTasks() {
        // All push presets are loaded and unscheduled ones are filtered out in memory below.
        Set<PushPresetEntity> pushPresets = this.repositoryProvider.lookup(PushPresetRepository.class).findAll();

        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        pushPresets.forEach(config -> {
            if (Objects.nonNull(config.getSchedule())) {
                StringBuilder taskNameBuilder = new StringBuilder();

                // Label is the preset name, plus " - " and the description when one is set.
                taskNameBuilder.append(config.getName());

                // append also push preset description if it is defined
                if (Objects.nonNull(config.getDescription())) {
                    taskNameBuilder.append(" - ")
                                   .append(config.getDescription());
                }

                // Pairs the label with the name of the preset's schedule.
                scheduledTasks.add(new ScheduledTask(taskNameBuilder.toString(), config.getSchedule()
                                                                                       .getName()));
            }
        });

        return scheduledTasks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledRetentionCleanupJobs() {
        // Produces at most three rows, one per enabled retention in the order backups, history
        // jobs, push jobs, each labelled with the default schedule's name.
        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        BackupsRetention backupRetention = this.repositoryProvider.lookup(BackupsRetentionRepository.class)
                                                                  .getRetention();
        // The default schedule is read once for all rows, since the cleanup services are
        // configured with it on default changes.
        ScheduleEntity schedule = this.repositoryProvider.lookup(ScheduleRepository.class)
                                                         .findByIsDefaultIsTrue();

        if (backupRetention.isEnabled()) {
            // Example: KEEP_LAST_ENTITIES with value 5 gives "Backups clean up. Keeps last 5
            // backups."; any other policy with value 30 gives "Backups clean up. Deletes backups
            // older than 30 days."
            String policy = backupRetention.getPolicy() == RetentionPolicy.KEEP_LAST_ENTITIES
                ? "Keeps last " + backupRetention.getRetentionValue() + " backups."
                : "Deletes backups older than " + backupRetention.getRetentionValue() + " days.";
            String task = "Backups clean up. " + policy;

            scheduledTasks.add(new ScheduledTask(task, schedule.getName()));
        }

        HistoryJobsRetention historyJobsRetention = this.repositoryProvider.lookup(HistoryJobsRetentionRepository.class)
                                                                           .getRetention();

        if (historyJobsRetention.isEnabled()) {
            // Same wording rule as for backups, counting history jobs instead.
            String policy = historyJobsRetention.getPolicy() == RetentionPolicy.KEEP_LAST_ENTITIES
                ? "Keeps last " + historyJobsRetention.getRetentionValue() + " history jobs."
                : "Deletes history jobs older than " + historyJobsRetention.getRetentionValue() + " days.";
            String task = "History jobs clean up. " + policy;

            scheduledTasks.add(new ScheduledTask(task, schedule.getName()));
        }

        Optional<PushRetention> pushJobRetentionOptional = this.repositoryProvider.lookup(PushRetentionRepository.class)
                                                                                  .findFirstByOrderByCreateTimeAsc();

        // A missing or disabled push retention adds no row.
        if (pushJobRetentionOptional.isPresent() && pushJobRetentionOptional.get()
                                                                            .isEnabled()) {
            PushRetention pushJobRetention = pushJobRetentionOptional.get();

            // Same wording rule, counting API push jobs.
            String policy = pushJobRetention.getPolicy() == RetentionPolicy.KEEP_LAST_ENTITIES
                ? "Keeps last " + pushJobRetention.getRetentionValue() + " API push jobs."
                : "Deletes API push jobs older than " + pushJobRetention.getRetentionValue() + " days.";
            String task = "API push jobs clean up. " + policy;

            scheduledTasks.add(new ScheduledTask(task, schedule.getName()));
        }

        return scheduledTasks;
    }

    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(String searchText, @NonNull Pageable pageable) {
        // Null or empty search text returns an unfiltered page; a whitespace-only string is not
        // empty, so it is passed through DbUtils.toSearchString and searched.
        if (searchText != null && !searchText.isEmpty()) {
            return this.repositoryProvider.lookup(ScheduleRepository.class).pageAndSearchSchedules(DbUtils.toSearchString(searchText), pageable);
        } else {
            return this.repositoryProvider.lookup(ScheduleRepository.class).pageAndSearchSchedules(pageable);
        }
    }

    @Override
    public long countAndSearchSchedules(String searchText) {
        // Uses the same null/empty rule as pageAndSearchSchedules, so a count and its page agree
        // for the same search text.
        if (searchText != null && !searchText.isEmpty()) {
            return this.repositoryProvider.lookup(ScheduleRepository.class).count(DbUtils.toSearchString(searchText));
        } else {
            return this.repositoryProvider.lookup(ScheduleRepository.class).count();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    @Override
    public ScheduleEntity getSchedule(@NonNull Long scheduleId) {
        // Returns what this repository's findById yields, which here is the entity type itself
        // rather than an Optional.
        return this.repositoryProvider.lookup(ScheduleRepository.class).findById(scheduleId);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ServiceException {
        try {
            // Delegates to the converter singleton and rethrows ConversionException as
            // ServiceException with the same message and cause.
            return ScheduleRepresentationConverter.getInstance().cronExpressionAsPrettyString(cronExpression);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity) throws ServiceException {
        try {
            // Same wrapping as the other converter calls: the message and cause of a
            // ConversionException are kept in the ServiceException.
            return ScheduleRepresentationConverter.getInstance().schedulePeriodicityAsCronExpression(schedulePeriodicity);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

}
