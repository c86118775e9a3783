/*
 * Handles the finished message for one push job. The job result goes to the result processor for
 * storage, then the job is marked on the operation as processed or denied, and the device is
 * released when that marking succeeds. Raw device output is written to a file, and a per-job
 * finished event is published. After the operation terminates, it publishes failed events for jobs
 * that never finished, stamps the preset's times, records a history job and publishes an
 * operation-finished event. The operation and its result object are shared with the processor,
 * which updates the same job counts.
 */
package net.dravevan.business.core.specific.operation.push.processor;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractJobResponseHandler;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.push.PushOperationResult;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import software.pritanor.core_api.operation.push.PushError;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobResult;

@Slf4j
public class PushJobFinishedResponseHandler extends
        AbstractJobResponseHandler<PushOperation, PushJobFinishedMessage> {

    /**
     * Publishes both the per-job events and the operation-finished event.
     */
    private final CoreEventMulticaster eventMulticaster;
    private final PushJobResultProcessor resultProcessor;
    private final DeviceOutputFile deviceOutputFile;

    @Builder
    public PushJobFinishedResponseHandler(@NonNull CoreEventMulticaster eventMulticaster,
                                          @NonNull OperationRegister operationRegister,
                                          @NonNull DeviceRegister deviceRegister,
                                          @NonNull PushJobResultProcessor resultProcessor,
                                          @NonNull DeviceOutputFile deviceOutputFile) {
        super(operationRegister, deviceRegister);
        this.eventMulticaster = eventMulticaster;
        this.resultProcessor = resultProcessor;
        this.deviceOutputFile = deviceOutputFile;
    }

    /**
     * Delegates to the processor, which links the given devices to a "Cancelled" output group.
     * Nothing is returned, so the caller cannot tell whether the devices were recorded.
     */
    public void cancelJob(Set<String> devices, PushOperation operation) {
        resultProcessor.cancelJob(devices, operation);
    }

    @Override
    protected void doHandle(PushJobFinishedMessage response, PushOperation operation) {
        final PushJobResult result = response.getResult();
        final PushOperationResult context = operation.getResult();
        PushProcessingResult processingResult;

        // If processing throws, the job is added to the operation's failed jobs and replaced by a
        // result that holds only the error message. Its device and preset are null, so no output
        // file is written, but the event is still published.
        try {
            processingResult = resultProcessor.process(result, context);
        } catch (Exception e) {
            String reason = LogUtils.getExceptionMessageChain(e);
            log.warn("Push result processing failed in Dravevan, device '{}'", response.getJobId());
            log.debug("Push result processing failed in Dravevan, device '{}'", response.getJobId(), e);
            operation.getResult().addFailedJob(response.getJobId());
            processingResult = PushProcessingResult.builder()
                    .processingError(ProcessingError.builder()
                            .jobId(response.getJobId())
                            .error(reason)
                            .build())
                    .build();
        } finally {
            // Marking happens in finally so the job is marked on the operation even when
            // processing threw. A denied job goes through deny instead of jobProcessed. The device
            // is unregistered only when the marking call returns true.
            boolean marked;

            if (response.getResult().getError() == PushError.OPERATION_DENIED) {
                marked = operation.deny(response.getJobId(), response.getZoneId());
            } else {
                marked = operation.jobProcessed(response.getJobId(), response.getZoneId());
            }

            if (marked) {
                unregisterDevice(response.getJobId());
            }
        }

        // Output is written only when the processor found the device, and only when the raw output
        // is non-null and non-empty.
        final DeviceEntity device = processingResult.getDevice();
        if (device != null) {
            final String rawDeviceOutput = response.getResult().getRawDeviceOutput();
            if (rawDeviceOutput != null && !rawDeviceOutput.isEmpty()) {
                deviceOutputFile.write(rawDeviceOutput,
                        device.getAddress(),
                        device.getZone(),
                        JobType.PUSH,
                        response.getMetadata().getStartTime(),
                        response.getMetadata().getDuration());
            }
        }

        // The success flag is true only when the job result carries no error, so a denied job is
        // reported as unsuccessful. Device and preset may be null here when processing threw.
        eventMulticaster.multicastEvent(new PushJobFinishedEvent(
                response.getOpId(),
                response.getZoneId(),
                processingResult.getDevice(),
                processingResult.getPushPreset(),
                result.getError() == null));
    }

    /**
     * Each value of the unprocessed map is a set of job ids, used as device UUIDs. The trace log
     * prints their total count; for example, sets of sizes 2 and 1 log 3.
     */
    @Override
    public void afterOperationTermination(PushOperation operation) {
        final Map<String, Set<String>> unprocessedJobsMap = operation.getUnprocessedJobs();

        log.trace("Terminating '{}' unprocessed job(s)", unprocessedJobsMap.values()
                .stream()
                .mapToLong(Set::size)
                .sum());

        for (Set<String> pendingJobs : unprocessedJobsMap.values()) {

            for (String pendingJob : pendingJobs) {

                // This lookup also resets the device state to NONE. A job whose device or preset
                // is no longer in the database is skipped, with no unregister and no event.
                Tuple<DeviceEntity, PushPresetEntity> result = resultProcessor.getDeviceAndPushPreset(
                        pendingJob,
                        operation.getPushPresetId());

                if (result.getX() == null || result.getY() == null) {
                    continue;
                }

                DeviceEntity device = result.getX();

                unregisterDevice(device);

                // Each remaining job is reported as unsuccessful, with the zone taken from the
                // device's zone.
                eventMulticaster.multicastEvent(new PushJobFinishedEvent(
                        operation.getUuid(),
                        device.getZone().getUuid(),
                        device,
                        result.getY(),
                        false));
            }
        }

        // A failure while creating the history job still publishes the operation-finished event,
        // with a null history job. A preset that is missing or fails to update publishes no event
        // at all.
        try {
            PushPresetEntity pushPreset = resultProcessor.updatePushPreset(operation);

            if (Objects.nonNull(pushPreset)) {
                PushHistoryJob historyJob = null;

                try {
                    historyJob = resultProcessor.createPushHistoryJob(pushPreset, operation);
                } catch (Exception e) {
                    log.warn("Failed to create history job", e);
                }

                eventMulticaster.multicastEvent(new PushOperationFinishedEvent(operation, pushPreset, historyJob));
                log.info("Push operation finished, preset '{}'", pushPreset.getName());
            }
        } catch (Exception e) {
            log.warn("Failed to update push preset", e);
        }
    }
}
