/*
 * Turns one backup job result into database changes for its device, inside one transaction.
 * process first counts the job as failed or successful in the shared BackupOperationResult and
 * then looks up the device by UUID. For a job with no error it builds a new backup and, for text
 * backups, removes text matched by the device's deleted dynamic filters. It then compares the new
 * backup with the latest stored one while skipping ignored filters: an equal backup only refreshes
 * the stored backup's last valid time, and a different one is saved and reported as a change. For
 * any found device, the state is reset and a history job is saved, and every outcome is returned
 * in a BackupProcessingResult.
 */
package net.dravevan.business.core.specific.operation.backup.processor;

import java.time.Instant;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.backup.comparator.BackupComparator;
import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFilterPersistence;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFiltersPersistenceImpl;
import net.dravevan.business.core.specific.AbstractJobResultProcessor;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core.backup.filter.Filter;
import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.operation.backup.BackupJobResult;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

/**
 * Handles backup results one call at a time; repositoryProvider and deviceHistoryJobProducer are
 * used here but come from AbstractJobResultProcessor.
 */
@Slf4j
public class BackupJobResultProcessor extends AbstractJobResultProcessor {

    /**
     * These three collaborators are only used on the success path, to build the filter persistence
     * and the comparator.
     */
    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;

    @NonNull
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;

    @NonNull
    private final CompositeBackupFilterRegistry compositeBackupFilterRegistry;

    /**
     * The first two arguments go to the superclass, which makes them available to this class as
     * repositoryProvider and deviceHistoryJobProducer.
     */
    public BackupJobResultProcessor(RepositoryProvider repositoryProvider,
                                    DeviceHistoryJobProducer deviceHistoryJobProducer,
                                    DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService,
                                    DynamicBackupFilterMapper dynamicBackupFilterMapper,
                                    CompositeBackupFilterRegistry compositeBackupFilterRegistry) {
        super(repositoryProvider, deviceHistoryJobProducer);

        this.dynamicBackupFilterDatabaseService = dynamicBackupFilterDatabaseService;
        this.dynamicBackupFilterMapper = dynamicBackupFilterMapper;
        this.compositeBackupFilterRegistry = compositeBackupFilterRegistry;
    }

    /**
     * When called through a Spring proxy, the device lookup, any backup save, the device state
     * change and the history job save share one transaction.
     */
    @Transactional
    public BackupProcessingResult process(BackupJobResult backupJobResult, BackupOperationResult context) {

        // Both identifiers are read once here; the two if chains below branch on them again.
        String deviceUuid = backupJobResult.getDeviceUuid();
        BackupError backupJobError = backupJobResult.getError();

        // get the device by UUID

        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class).findByUuid(deviceUuid);

        // Counting in the context follows this order: a non-empty runtime error counts as failed
        // even if error is null; otherwise any error other than OPERATION_DENIED counts as failed;
        // no error counts as successful. An OPERATION_DENIED error with no runtime error is added
        // to neither list.
        if (backupJobResult.getRuntimeError() != null && !backupJobResult.getRuntimeError().isEmpty()) {
            log.debug("Processing failed backup job result for device '{}' runtime error '{}'",
                    deviceUuid, backupJobResult.getRuntimeError());

            context.addFailedJob(deviceUuid);

        } else if (backupJobError != null && backupJobError != BackupError.OPERATION_DENIED) {
            log.debug("Processing failed backup job result for device '{}' error '{}'", deviceUuid, backupJobError);

            context.addFailedJob(deviceUuid);

        } else if (backupJobError == null) {

            log.debug("Processing successful backup job result for device '{}'", deviceUuid);

            context.addSuccessfulJob(deviceUuid);

        }

        // prepare values for the result class

        ProcessingError processingError = null;
        // Each of these stays null unless a step below sets it, so a result can carry any mix of
        // nulls.
        DeviceHistoryJobEntity historyJob = null;
        BackupConfigChange backupChange = null;

        // step 1: if the device could not be found in the database, processing error

        if (device == null) {
            // For an unknown device, only a ProcessingError is produced: no backup work runs, no
            // history job is made, and the result's device is null.
            String reason = "Device not found in database";

            log.debug(reason);

            // The error is keyed by the device UUID taken from the job result, since there is no
            // entity to refer to.
            processingError = ProcessingError.builder()
                    .jobId(deviceUuid)
                    .error(reason)
                    .build();

        } else if (backupJobResult.getRuntimeError() != null && !backupJobResult.getRuntimeError().isEmpty()) {

            context.addFailedJob(deviceUuid);

        } else if (backupJobError == null) {

            // step 2: if the backup job was successful, process the backup
            backupChange = processSuccessfulResult(backupJobResult, device);

            // step 2.1: if the device config was changed, add it to the context
            if (backupChange != null && backupChange.isChanged()) {
                // Only the UUID is recorded, and only when the comparison found a difference; an
                // equal backup leaves the context's change list alone.
                context.addBackupChange(device.getUuid());
            }

        }

        // step 3: regardless of backup result, unlock the device and create a device history job

        if (device != null) {
            // This runs for every found device, whatever the job outcome (including
            // OPERATION_DENIED and runtime errors), and only after any backup has been saved.
            device.setDeviceState(DeviceState.NONE);

            // The history job is built and saved for the same device and result, whatever the
            // outcome.
            historyJob = createDeviceHistoryJob(device, backupJobResult);
        }

        // The device in the result is the entity whose state was changed above.
        return BackupProcessingResult.builder()
                .device(device)
                .historyJob(historyJob)
                .processingError(processingError)
                .backupChange(backupChange)
                .build();
    }

    /**
     * Returns null when the result carries an error or when the new backup equals the latest one;
     * otherwise it returns the stored latest backup paired with the newly saved one.
     */
    private BackupConfigChange processSuccessfulResult(BackupJobResult result,
                                                          DeviceEntity device) {
        BackupConfigChange backupChange = null;

        // The caller only calls this when the error is null, so this check repeats that guard.
        if (result.getError() == null) {
            // backup completed successfully - do something with it

            DynamicBackupFilterPersistence dynamicBackupFiltersProvider = DynamicBackupFiltersPersistenceImpl.builder()
                    .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                    .dynamicBackupFilterMapper(dynamicBackupFilterMapper)
                    .build();

            //prepare the new backup
            BackupEntity newBackup = new BackupEntity();
            // The new entity is not persisted yet; it is saved only if the comparison below finds
            // it different.
            newBackup.setDevice(device);
            newBackup.setType(result.getBackupType());
            newBackup.setBytesBackup(result.getBackup());

            //get the latest backup
            BackupEntity oldBackup = repositoryProvider.lookup(BackupRepository.class)
                    .findFirstByDevice_IdOrderByCreateTimeDesc(device.getId());

            // Only TEXT backups are filtered; other types go into the comparison with their bytes
            // unchanged.
            if (newBackup.getType() == BackupType.TEXT) {
                // strip content matched by the device's deleted dynamic filters
                Filter<String> filter = UserDefinedDynamicFilterApplier.builder()
                        .filters(dynamicBackupFiltersProvider.getDeletedFilters(device))
                        .filteredTextRepresentation("")
                        .build();

                // The bytes are decoded and re-encoded with the platform default charset, and this
                // filtered text replaces the raw backup in what is compared and stored.
                newBackup.setBytesBackup(filter.filterDynamicContent(new String(newBackup.getBytesBackup()))
                        .getBytes());
            }


            // Ignored filters only affect the comparison; unlike deleted filters, they never
            // change the bytes that get stored.
            Set<DeviceDynamicBackupFilterDto> ignoredFilters = dynamicBackupFiltersProvider.getIgnoredFilters(device);

            // backup1 is the candidate and backup2 is the latest stored backup for this device,
            // looked up by newest create time.
            BackupComparator comparator = BackupComparator.builder()
                    .backup1(newBackup)
                    .backup2(oldBackup)
                    .ignoredFilters(ignoredFilters)
                    .deviceType(device.getType())
                    .compositeBackupFilterRegistry(this.compositeBackupFilterRegistry)
                    .build();

            log.trace("Comparing backups");

            // An equal result means no new row is written, so the backup table only grows when
            // content actually differs.
            if (comparator.equalBackups()) {

                // backup has not changed within expected parameters, don't store new backup, just update last valid time of last backup
                log.trace("Updating last valid time on latest backup");
                // The last valid time is stored as whole seconds since the epoch, not
                // milliseconds.
                oldBackup.setLastValidTime(Instant.now().getEpochSecond());

                repositoryProvider.lookup(BackupRepository.class).save(oldBackup);
            } else {
                // backup is different, add new backup to database

                log.trace("Creating new backup");

                // The entity returned by save replaces the local one, so the change refers to the
                // persisted instance.
                newBackup = repositoryProvider.lookup(BackupRepository.class).save(newBackup);

                backupChange = BackupConfigChange.builder()
                        .oldBackup(oldBackup)
                        .newBackup(newBackup)
                        .build();

            }
        }

        return backupChange;
    }

    private DeviceHistoryJobEntity createDeviceHistoryJob(@NonNull DeviceEntity device, @NonNull BackupJobResult backupJobResult) {
        log.trace("Creating history job");
        DeviceHistoryJobEntity historyJob = deviceHistoryJobProducer.get(device, backupJobResult);
        // The saved instance is returned, not the one the producer built.
        historyJob = repositoryProvider.lookup(DeviceHistoryJobRepository.class).save(historyJob);
        log.trace("Created '{}'", historyJob);

        return historyJob;
    }

    /**
     * Gives a fluent alternative to the five-argument constructor.
     */
    public static BackupJobResultProcessorBuilder builder() {
        return new BackupJobResultProcessorBuilder();
    }

    /**
     * Each setter only stores its argument; build passes every field, with null for any that was
     * never set.
     */
    public static class BackupJobResultProcessorBuilder {
        private RepositoryProvider repositoryProvider;
        private DeviceHistoryJobProducer deviceHistoryJobProducer;
        private DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
        private DynamicBackupFilterMapper dynamicBackupFilterMapper;
        private CompositeBackupFilterRegistry compositeBackupFilterRegistry;

        BackupJobResultProcessorBuilder() {
        }

        public BackupJobResultProcessorBuilder repositoryProvider(final RepositoryProvider repositoryProvider) {
            this.repositoryProvider = repositoryProvider;
            return this;
        }

        public BackupJobResultProcessorBuilder deviceHistoryJobProducer(final DeviceHistoryJobProducer deviceHistoryJobProducer) {
            this.deviceHistoryJobProducer = deviceHistoryJobProducer;
            return this;
        }

        public BackupJobResultProcessorBuilder dynamicBackupFilterDatabaseService(final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService) {
            this.dynamicBackupFilterDatabaseService = dynamicBackupFilterDatabaseService;
            return this;
        }

        public BackupJobResultProcessorBuilder dynamicBackupFilterMapper(final DynamicBackupFilterMapper dynamicBackupFilterMapper) {
            this.dynamicBackupFilterMapper = dynamicBackupFilterMapper;
            return this;
        }

        public BackupJobResultProcessorBuilder compositeBackupFilterRegistry(final CompositeBackupFilterRegistry compositeBackupFilterRegistry) {
            this.compositeBackupFilterRegistry = compositeBackupFilterRegistry;
            return this;
        }

        public BackupJobResultProcessor build() {
            return new BackupJobResultProcessor(this.repositoryProvider, this.deviceHistoryJobProducer, this.dynamicBackupFilterDatabaseService, this.dynamicBackupFilterMapper, this.compositeBackupFilterRegistry);
        }

        /**
         * Lists the five collaborators using their own toString output.
         */
        public String toString() {
            return "BackupJobResultProcessor.BackupJobResultProcessorBuilder(repositoryProvider=" + this.repositoryProvider + ", deviceHistoryJobProducer=" + this.deviceHistoryJobProducer + ", dynamicBackupFilterDatabaseService=" + this.dynamicBackupFilterDatabaseService + ", dynamicBackupFilterMapper=" + this.dynamicBackupFilterMapper + ", compositeBackupFilterRegistry=" + this.compositeBackupFilterRegistry + ")";
        }
    }
}
