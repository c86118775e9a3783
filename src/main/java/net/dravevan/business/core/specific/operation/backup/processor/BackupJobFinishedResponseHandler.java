/*
 * Handles the message a backup job sends when it finishes. The result is processed into the
 * operation's result, and the job is marked on the operation as processed or denied. Then the
 * device is released from the register, any raw device output is written to a file, and a
 * BackupJobFinishedEvent is multicast. When the operation terminates, each still-unprocessed job
 * is resolved through the result processor. Each device found is released and reported with its
 * own event, followed by one operation finished event.
 */
package net.dravevan.business.core.specific.operation.backup.processor;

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
import net.dravevan.business.core.specific.operation.ProcessingResult;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.backup.BackupOperationResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.core.specific.operation.backup.event.BackupOperationFinishedEvent;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.backup.BackupJobResult;

@Slf4j
public class BackupJobFinishedResponseHandler extends AbstractJobResponseHandler<BackupOperation, BackupJobFinishedMessage> {

    private final CoreEventMulticaster eventMulticaster;

    private final BackupJobResultProcessor resultProcessor;
    private final DeviceOutputFile deviceOutputFile;

    /**
     * Builder-made. The operation and device registers go to the base class, which the
     * unregisterDevice calls rely on.
     */
    @Builder
    public BackupJobFinishedResponseHandler(@NonNull CoreEventMulticaster eventMulticaster,
                                            @NonNull OperationRegister operationRegister,
                                            @NonNull DeviceRegister deviceRegister,
                                            @NonNull BackupJobResultProcessor resultProcessor,
                                            @NonNull DeviceOutputFile deviceOutputFile) {
        super(operationRegister, deviceRegister);

        this.eventMulticaster = eventMulticaster;
        this.resultProcessor = resultProcessor;
        this.deviceOutputFile = deviceOutputFile;
    }

    @Override
    protected void doHandle(BackupJobFinishedMessage response, BackupOperation operation) {
        // get result of the job
        BackupJobResult result = response.getResult();

        // get result structure stored in the operation to which the result will be saved
        BackupOperationResult context = operation.getResult();

        // Assigned on both the try and the catch path, so it holds a value once the try statement
        // completes normally.
        BackupProcessingResult processingResult;

        try {
            // we process the result in the resultProcessor
            processingResult = this.resultProcessor.process(response.getResult(), context);
        } catch (Exception e) {
            // A processing exception does not abort handling. The job is recorded as failed in the
            // operation result, and a result carrying only a ProcessingError is built, leaving the
            // device, change and history job unset by that builder.
            String reason = LogUtils.getExceptionMessageChain(e);
            // The warning names only the job id, and the stack trace goes to debug level.
            log.warn("Backup result processing failed in Dravevan, device '{}'", response.getJobId());
            log.debug("Backup result processing failed in Dravevan, device '{}'", response.getJobId(), e);

            operation.getResult().addFailedJob(response.getJobId());
            processingResult = BackupProcessingResult.builder()
                    .processingError(ProcessingError.builder()
                            .jobId(response.getJobId())
                            .error(reason)
                            .build())
                    .build();
        } finally {
            // Runs even when processing threw, so the operation still learns the job's outcome.
            boolean marked;
            // A denied job is counted through deny, anything else through jobProcessed. The device
            // is released only when that call returns true.
            if (response.getResult().getError() == BackupError.OPERATION_DENIED) {
                marked = operation.deny(response.getJobId(), response.getZoneId());
            } else {
                marked = operation.jobProcessed(response.getJobId(), response.getZoneId());
            }

            if (marked) {
                // after everything else we finally mark the
                // device back as available
                unregisterDevice(response.getJobId());
            }
        }
        // get the device instance for the next step
        DeviceEntity device = processingResult.getDevice();
        // A null device, as after a processing exception, skips the output file, but the event
        // below is still sent with that null device.
        if(device != null) {
            // write output file if present in the job.
            String rawDeviceOutput = response.getResult().getRawDeviceOutput();
            // Only non-empty raw output is written, filed under the device address and zone, the
            // backup job type, and the start time and duration from the message metadata.
            if (rawDeviceOutput != null && !rawDeviceOutput.isEmpty()) {
                DeviceEntity deviceEntity = device;
                deviceOutputFile.write(
                        rawDeviceOutput,
                        deviceEntity.getAddress(),
                        deviceEntity.getZone(),
                        JobType.BACKUP,
                        response.getMetadata().getStartTime(),
                        response.getMetadata().getDuration()
                );
            }
        }

        // send out the event with all the result
        eventMulticaster.multicastEvent(new BackupJobFinishedEvent(response.getOpId(),
                response.getZoneId(),
                processingResult.getDevice(),
                Objects.equals(result.getError(), BackupError.OPERATION_DENIED),
                response.getMetadata().getDuration(),
                processingResult.getBackupChange(),
                processingResult.getHistoryJob()));
    }

    /**
     * Called once the operation has terminated. Job ids left in getUnprocessedJobs are flattened
     * across all map keys, and each id is resolved through processPendingJob.
     */
    @Override
    public void afterOperationTermination(BackupOperation operation) {
        Map<String, Set<String>> unprocessedJobsMap = operation.getUnprocessedJobs();

        for (Set<String> pendingJobs : unprocessedJobsMap.values()) {
            for (String pendingJob : pendingJobs) {
                ProcessingResult processingResult = resultProcessor.processPendingJob(pendingJob, JobType.BACKUP);

                // Pending jobs for which no device comes back are skipped without an event.
                if (processingResult.getDevice() != null) {
                    DeviceEntity device = processingResult.getDevice();

                    // Released by device entity here, whereas doHandle releases by job id.
                    this.unregisterDevice(device);

                    // Without a job result message, the event is built from the operation uuid and
                    // the device's zone uuid. It is marked not denied, with zero duration and no
                    // configuration change.
                    eventMulticaster.multicastEvent(new BackupJobFinishedEvent(
                            operation.getUuid(),
                            device.getZone().getUuid(),
                            device,
                            false,
                            0,
                            null,
                            processingResult.getHistoryJob()
                    ));
                }
            }
        }

        // Sent after all pending-job events, and also when there were no pending jobs.
        eventMulticaster.multicastEvent(new BackupOperationFinishedEvent(operation));
    }
}
