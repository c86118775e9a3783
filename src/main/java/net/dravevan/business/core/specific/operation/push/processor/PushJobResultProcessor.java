/*
 * Stores push job outcomes inside transactions. It records each job as failed or successful on the
 * operation's shared result, saves the job output in a named output group of the push preset, and
 * links a snapshot of the device to that group. It also stamps the preset's execution and finish
 * times and builds a history job that summarizes the device count of each output group. It looks
 * up device and preset pairs for unfinished jobs and links cancelled devices to a fixed
 * "Cancelled" group. Each find-or-create of an output group runs under the lock held by the
 * operation result, so calls that share that lock create groups one at a time.
 */
package net.dravevan.business.core.specific.operation.push.processor;

import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.AbstractJobResultProcessor;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.PushOperationResult;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupRepository;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.Executor;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.operation.push.PushError;
import software.pritanor.core_api.operation.push.PushJobResult;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

public class PushJobResultProcessor extends AbstractJobResultProcessor {

    private static final Logger log = LoggerFactory.getLogger(PushJobResultProcessor.class);

    /**
     * Used only by cancelJob, to load the cancelled devices together with their zones in one query
     * and map them to entities.
     */
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    @Builder
    public PushJobResultProcessor(RepositoryProvider repoProvider,
                                  DeviceHistoryJobProducer deviceHistoryJobProducer,
                                  @NonNull DeviceDatabaseService deviceDatabaseService,
                                  @NonNull DeviceMapper deviceMapper) {
        super(repoProvider, deviceHistoryJobProducer);
        this.deviceDatabaseService = deviceDatabaseService;
        this.deviceMapper = deviceMapper;
    }

    @Transactional
    public PushProcessingResult process(PushJobResult pushJobResult, PushOperationResult context) {
        final String deviceUuid = pushJobResult.getDeviceUuid();
        final PushError pushJobError = pushJobResult.getError();

        log.debug("Processing push job result for device '{}'", deviceUuid);

        // A non-empty runtime error marks the job failed first. Otherwise any error other than
        // OPERATION_DENIED marks it failed, and no error marks it successful. A denied job is
        // added to neither list. For example, runtime error "timeout" with error null counts as
        // failed.
        if (pushJobResult.getRuntimeError() != null && !pushJobResult.getRuntimeError().isEmpty()) {
            log.debug("Processing failed config push job result for device '{}' runtime error '{}'",
                    deviceUuid,
                    pushJobResult.getRuntimeError());
            context.addFailedJob(deviceUuid);
        } else if (pushJobError != null && pushJobError != PushError.OPERATION_DENIED) {
            log.debug("Processing failed config push job result for device '{}' error '{}'",
                    deviceUuid,
                    pushJobError);
            context.addFailedJob(deviceUuid);
        } else if (pushJobError == null) {
            log.debug("Processing successful config push job result for device '{}'", deviceUuid);
            context.addSuccessfulJob(deviceUuid);
        }

        // The chain below records at most one reason. A missing device is checked before a missing
        // preset, so when both are missing only the device is reported. The error stays null on
        // success.
        ProcessingError error = null;
        final Optional<PushPresetEntity> preset = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushJobResult.getPushPresetId());

        final DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class)
                .findByUuid(deviceUuid);

        if (device == null) {
            String reason = "Unable to process job result, device not found in database";
            log.debug(reason);
            error = ProcessingError.builder()
                    .jobId(deviceUuid)
                    .error(reason)
                    .build();
        } else if (!preset.isPresent()) {
            String reason = "Unable to process job result, push preset not found in database";
            log.debug(reason);
            error = ProcessingError.builder()
                    .jobId(deviceUuid)
                    .error(reason)
                    .build();
        } else if (pushJobResult.getRuntimeError() != null && !pushJobResult.getRuntimeError().isEmpty()) {
            error = ProcessingError.builder()
                    .jobId(deviceUuid)
                    .error(pushJobResult.getRuntimeError())
                    .build();

            context.addFailedJob(deviceUuid);
        } else {
            // Denied jobs store the fixed text "Operation denied". Jobs with outputs store their
            // full output, and jobs with neither store a null output.
            byte[] output = null;

            if (pushJobError == PushError.OPERATION_DENIED) {
                output = "Operation denied".getBytes(StandardCharsets.UTF_8);
            } else if (pushJobResult.getOutputs() != null) {
                output = pushJobResult.getFullOutput(true).getBytes();
            }

            PushOutputGroupEntity outputGroup = null;
            // The group name is resolved and the group found or created while holding the result's
            // lock. Unlocking in finally keeps a thrown repository error from leaving the lock
            // held, which would block every later job that uses it.
            Lock lock = context.getOutputGroupNameLock();

            log.trace("Locking...");
            lock.lock();

            try {
                OutputGroupNameResolver outputGroupNameResolver = context.getOutputGroupNameResolver();
                String outputGroupName = outputGroupNameResolver.resolveNameFor(pushJobResult);

                outputGroup = repositoryProvider.lookup(PushOutputGroupRepository.class)
                        .findOrCreatePushOutputGroup(
                                preset.get(),
                                outputGroupName,
                                output,
                                pushJobError);

            } catch (Exception e) {
                // A failed group lookup becomes the processing error. outputGroup stays null, so
                // no device link is saved for this job.
                String reason = LogUtils.getExceptionMessageChain(e);
                log.warn("Failed to create/update output group", e);
                error = ProcessingError.builder()
                        .jobId(deviceUuid)
                        .error(reason)
                        .build();
            } finally {
                log.trace("Unlocking...");
                lock.unlock();
            }

            if (outputGroup != null) {
                // The link copies the device's attributes as they are at processing time,
                // alongside the reference to the device itself.
                OutputGroupDeviceEntity outputGroupDevice = new OutputGroupDeviceEntity();

                outputGroupDevice.setPushOutputGroup(outputGroup);
                outputGroupDevice.setDevice(device);
                outputGroupDevice.setAddress(device.getAddress());
                outputGroupDevice.setDescription(device.getDescription());
                outputGroupDevice.setManaged(device.isManaged());
                outputGroupDevice.setVendor(device.getVendor());
                outputGroupDevice.setType(device.getType());
                outputGroupDevice.setModel(device.getModel());
                outputGroupDevice.setZoneNumber(device.getZoneNumber());

                repositoryProvider.lookup(OutputGroupDeviceRepository.class).save(outputGroupDevice);
            }
        }
        // The device state is reset whatever the outcome, including every error branch above.
        if (device != null) {
            device.setDeviceState(DeviceState.NONE);
        }

        // The two branches differ only in the preset, which is null when the preset was not found.
        if (preset.isPresent()) {
            return PushProcessingResult.builder()
                    .device(device)
                    .processingError(error)
                    .pushPreset(preset.get())
                    .build();
        } else {
            return PushProcessingResult.builder()
                    .device(device)
                    .processingError(error)
                    .pushPreset(null)
                    .build();
        }
    }

    /**
     * Both fields get the current epoch seconds from two separate clock reads. Returns null when
     * the preset is missing, and the handler then publishes no operation-finished event.
     */
    @Transactional
    public PushPresetEntity updatePushPreset(PushOperation operation) {
        Optional<PushPresetEntity> optional = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(operation.getPushPresetId());

        if (optional.isPresent()) {
            PushPresetEntity preset = optional.get();

            log.trace("Updating last time execution to now for push preset '{}'", preset.getName());
            preset.setLastTimeExecution(Instant.now().getEpochSecond());
            preset.setFinishTime(Instant.now().getEpochSecond());

            return preset;
        }

        log.warn("Push preset not found in database '{}'", operation.getPushPresetId());
        return null;
    }

    @Transactional
    public PushHistoryJob createPushHistoryJob(PushPresetEntity preset, PushOperation operation) {
        log.trace("Creating push history job");

        Iterable<PushOutputGroupEntity> outputGroups = repositoryProvider.lookup(PushOutputGroupRepository.class)
                .getPushOutputGroups(preset.getId());

        final StringBuilder result = new StringBuilder();

        // Each group adds one line. For example, a group "Cancelled" with 2 devices gives "Group:
        // Cancelled | Devices: 2\n". No groups gives an empty result.
        outputGroups.forEach(interactionOutputGroup -> {
            result.append("Group: ");
            result.append(interactionOutputGroup.getName());
            result.append(" | ");
            result.append("Devices: ");
            result.append(interactionOutputGroup.getDevicesCount());
            result.append("\n");
        });

        PushHistoryJob historyJob = new PushHistoryJob();

        historyJob.setName(preset.getName());
        historyJob.setDescription(preset.getDescription());
        historyJob.setCanceled(operation.isCancelled());
        historyJob.setResult(result.toString());
        // The executor record copies the IP address and the executor from the operation's executor
        // info.
        historyJob.setExecutor(translate(operation.getExecutorInfo()));

        historyJob = repositoryProvider.lookup(PushHistoryJobRepository.class).save(historyJob);

        log.trace("Created '{}'", historyJob);
        return historyJob;
    }

    /**
     * Used by the handler for jobs left unfinished at termination. Either part of the returned
     * tuple may be null, and a device that is found has its state reset to NONE.
     */
    @Transactional
    Tuple<DeviceEntity, PushPresetEntity> getDeviceAndPushPreset(String deviceUuid, Long pushPresetId) {
        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class).findByUuid(deviceUuid);
        if (device != null) {
            device.setDeviceState(DeviceState.NONE);
        }
        // missing entries are returned as null, callers check both parts
        PushPresetEntity preset = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(pushPresetId)
                .orElse(null);

        return new Tuple<>(device, preset);
    }

    private Executor translate(ExecutorInfo executorInfo) {
        return Executor.builder()
                .ipAddress(executorInfo.getIpAddress())
                .executor(executorInfo.getExecutor())
                .build();
    }

    public void cancelJob(Set<String> devices, PushOperation operation) {

        log.debug("Cancelling job(s) '{}', operation '{}'", devices, operation.getUuid());

        Set<DeviceEntity> deviceEntities = deviceDatabaseService.findAllByIdentityInAndFetchZone(devices
                        .stream()
                        .map(Identity::of)
                        .collect(Collectors.toList()))
                .getData()
                .map(deviceMapper::toEntity)
                .toSet();

        // Recording is all or nothing. If any id has no device, nothing is saved; for example, 3
        // ids with 2 devices found logs 1 and returns.
        if (deviceEntities.size() < devices.size()) {
            log.debug("'{}' device() not found", devices.size() - deviceEntities.size());
            return;
        }

        Optional<PushPresetEntity> presetOptional = repositoryProvider.lookup(PushPresetRepository.class)
                .findById(operation.getPushPresetId());
        if (!presetOptional.isPresent()) {
            log.debug("Push preset not found, id = '{}", operation.getPushPresetId());
            return;
        }
        PushPresetEntity preset = presetOptional.get();

        PushOutputGroupEntity outputGroup = null;
        // This is the same lock that process takes through the operation result. So the
        // "Cancelled" group is created one at a time with job output groups of the same operation.
        Lock lock = operation.getResult().getOutputGroupNameLock();

        log.trace("Locking...");
        lock.lock();

        try {
            // A null error is passed, so the cancelled group is stored like output from a job
            // without a push error.
            outputGroup = repositoryProvider.lookup(PushOutputGroupRepository.class)
                    .findOrCreatePushOutputGroup(
                            preset,
                            "Cancelled",
                            "Job has been cancelled.\nNo command has been send to the device.".getBytes(StandardCharsets.UTF_8),
                            null);
        } catch (Exception e) {
            log.warn("Failed to create/update cancel output group", e);
        } finally {
            log.trace("Unlocking...");
            lock.unlock();
        }

        // If the group could not be found or created, the cancelled devices are not linked.
        if (outputGroup == null) {
            return;
        }

        // One snapshot per cancelled device is built and saved in a single saveAll. A save failure
        // is only logged and not rethrown.
        Set<OutputGroupDeviceEntity> outputGroupDevices = Sets.newHashSetWithExpectedSize(deviceEntities.size());

        for (DeviceEntity device : deviceEntities) {
            OutputGroupDeviceEntity outputGroupDevice = new OutputGroupDeviceEntity();

            outputGroupDevice.setPushOutputGroup(outputGroup);
            outputGroupDevice.setDevice(device);
            outputGroupDevice.setAddress(device.getAddress());
            outputGroupDevice.setDescription(device.getDescription());
            outputGroupDevice.setManaged(device.isManaged());
            outputGroupDevice.setVendor(device.getVendor());
            outputGroupDevice.setType(device.getType());
            outputGroupDevice.setModel(device.getModel());
            outputGroupDevice.setZoneNumber(device.getZoneNumber());

            outputGroupDevices.add(outputGroupDevice);
        }

        try {
            repositoryProvider.lookup(OutputGroupDeviceRepository.class).saveAll(outputGroupDevices);
        } catch (Exception e) {
            log.warn("Failed to save output group devices", e);
        }
    }
}
