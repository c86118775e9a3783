/*
 * Applies a device sync request in one transaction. It validates the incoming devices, then lets
 * the request's policy compare them with every stored device. Created and updated devices are
 * saved, and each non-empty set gets an ADD or MODIFY EntitySetChangeEvent. Before saving, created
 * devices get the default schedule, the oldest group and the optional owner. When devices were
 * created and the request allows discovery, system settings decide whether discovery, or discovery
 * plus backup, is handed to TxSynchronization.afterCommit.
 */
package net.dravevan.business.sync.device;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.sync.SyncException;
import net.dravevan.business.sync.device.policy.DeviceSyncPolicy;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.system.service.impl.DiscoveryBackupService;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
public class DeviceSyncerImpl implements DeviceSyncer {

    private final ApplicationContext appContext;
    private final DiscoveryBackupService discoveryBackupService;
    private final GroupRepository groupRepo;
    private final DeviceRepository deviceRepo;
    private final ScheduleRepository scheduleRepo;
    private final SystemSettingsRepository systemSettingsRepo;


    /**
     * Failures inside the try come back as SyncException, the rollbackFor type, so the saves are
     * rolled back. Validation and the group lookup run before the try, so their exceptions are
     * neither wrapped nor logged.
     */
    @Transactional(rollbackFor = SyncException.class)
    @Override
    public DeviceSyncResult sync(@NonNull DeviceSyncRequest request) throws SyncException {
        validateSyncRequest(request);

        DeviceSyncPolicy syncPolicy = request.getSyncPolicy();
        SystemAccountEntity owner = request.getOwner();
        // This is the oldest group by creation time, and it is assigned to every created device.
        GroupEntity group = this.groupRepo.findFirstByOrderByCreateTimeAsc();

        try {
            // The policy gets the full stored set, not just the devices that match.
            Set<DeviceEntity> storedDevices = this.deviceRepo.findAll();

            DeviceSyncResult syncResult = syncPolicy.sync(storedDevices, request.getDevices());

            ScheduleEntity defaultSchedule = this.scheduleRepo.findByIsDefaultIsTrue();
            if (!syncResult.getCreatedDevices().isEmpty()) {
                syncResult.getCreatedDevices().forEach(device -> {
                    // Created devices follow the default schedule. The owner is set only when the
                    // request has one.
                    device.setTrackDefaultSchedule(true);
                    device.setSchedule(defaultSchedule);
                    device.setGroup(group);
                    if (Objects.nonNull(owner)) {
                        device.setOwner(owner);
                    }
                });
                // The save comes before the event, so listeners get entities already saved in this
                // transaction.
                this.deviceRepo.saveAll(syncResult.getCreatedDevices());
                this.appContext.publishEvent(new EntitySetChangeEvent(
                        DeviceEntity.class,
                        EntitySetOperation.ADD,
                        syncResult.getCreatedDevices()
                ));
            }

            // Updated devices get no schedule, group or owner here; they are saved as the policy
            // left them.
            if (!syncResult.getUpdatedDevices().isEmpty()) {
                this.deviceRepo.saveAll(syncResult.getUpdatedDevices());
                this.appContext.publishEvent(new EntitySetChangeEvent(
                        DeviceEntity.class,
                        EntitySetOperation.MODIFY,
                        syncResult.getUpdatedDevices()
                ));
            }

            // Runs whenever devices were created, whatever the request's discovery flag.
            if (!syncResult.getCreatedDevices().isEmpty()) {
                discoveryBackupService.addSchedule(defaultSchedule);
            }

            if (request.isDiscoveryAllowed()
                    && !syncResult.getCreatedDevices().isEmpty()) {

                // get() throws NoSuchElementException if no settings row exists; the catch turns
                // it into SyncException and the transaction rolls back.
                SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc().get();
                // Backup depends on discovery. Discover and backup both on calls
                // discoverAndBackupAsync; discover alone calls discoveryAsync; discover off does
                // nothing, even with backup on.
                if (systemSettings.isDiscoverWhenAdded() && systemSettings.isBackupWhenAdded()) {
                    // The lambda captures the created set from syncResult and is passed to
                    // TxSynchronization.afterCommit instead of being called directly.
                    TxSynchronization.afterCommit(() -> this.discoveryBackupService.discoverAndBackupAsync(syncResult.getCreatedDevices()));
                } else if (systemSettings.isDiscoverWhenAdded()) {
                    TxSynchronization.afterCommit(() -> this.discoveryBackupService.discoveryAsync(syncResult.getCreatedDevices()));
                }
            }

            return syncResult;
        } catch (Exception ex) {
            // Only the message is logged; the cause stays on the SyncException.
            log.error("Failed to sync devices. Reason = '{}'", ex.getMessage());
            throw new SyncException(ex.getMessage(), ex);
        }
    }

    /**
     * Checks the devices in order and throws on the first one with a null or empty uuid, a null or
     * empty address, or a null zone; an empty device set passes.
     */
    private void validateSyncRequest(@NonNull DeviceSyncRequest request) throws SyncException {
        for (DeviceEntity device : request.getDevices()) {
            if (Objects.isNull(device.getUuid()) || device.getUuid().isEmpty()) {
                throw new SyncException("Device uuid missing");
            }

            if (Objects.isNull(device.getAddress()) || device.getAddress().isEmpty()) {
                throw new SyncException("Device address missing");
            }

            if (Objects.isNull(device.getZone())) {
                throw new SyncException("Syncing device is missing zone");
            }
        }
    }

    /**
     * Dependencies come from the caller; the constructor only stores them.
     */
    public DeviceSyncerImpl(
            final ApplicationContext appContext,
            final DiscoveryBackupService discoveryBackupService,
            final GroupRepository groupRepo,
            final DeviceRepository deviceRepo,
            final ScheduleRepository scheduleRepo,
            final SystemSettingsRepository systemSettingsRepo) {
        this.appContext = appContext;
        this.discoveryBackupService = discoveryBackupService;
        this.groupRepo = groupRepo;
        this.deviceRepo = deviceRepo;
        this.scheduleRepo = scheduleRepo;
        this.systemSettingsRepo = systemSettingsRepo;
    }
}
