/*
 * Handles a finished discovery job reply for a running discovery operation. It passes the job
 * result to the result processor, marks the job as processed or denied on the operation, saves the
 * raw device output, publishes a job-finished event and queues the discovered device on any
 * follow-up operation. When the operation terminates, afterOperationTermination runs every job
 * still left unprocessed through the processor, unregisters and announces the devices it resolves,
 * then publishes one operation-finished event. The operation object holds the job bookkeeping that
 * both paths share.
 */
package net.dravevan.business.core.specific.operation.discovery.processor;

import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.DeviceOutputFile;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractJobResponseHandler;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.ProcessingResult;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationResult;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryJobFinishedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;

/**
 * Job response handler for State - 'job_finished' for Job Type 'discovery'
 */
@Slf4j
public class DiscoveryJobFinishedResponseHandler extends AbstractJobResponseHandler<DiscoveryOperation, DiscoveryJobFinishedMessage> {

    private final CoreEventMulticaster eventMulticaster;
    private final DiscoveryJobResultProcessor resultProcessor;
    private final DeviceOutputFile deviceOutputFile;

    @Builder
    public DiscoveryJobFinishedResponseHandler(@NonNull CoreEventMulticaster eventMulticaster, @NonNull OperationRegister operationRegister, @NonNull DeviceRegister deviceRegister, @NonNull DiscoveryJobResultProcessor resultProcessor, @NonNull DeviceOutputFile deviceOutputFile) {
        super(operationRegister, deviceRegister);

        this.eventMulticaster = eventMulticaster;
        this.resultProcessor = resultProcessor;
        this.deviceOutputFile = deviceOutputFile;
    }

    @Override
    protected void doHandle(DiscoveryJobFinishedMessage response, DiscoveryOperation operation) {
        
        DiscoveryJobResult discoveryResult = response.getResult();
        DiscoveryOperationResult context = operation.getResult();

        // A history job is skipped only when a successor operation exists and the device was
        // discovered. For example, discovered with a successor gives false, while a denied or
        // undiscovered result still gets a history job.
        boolean shouldCreateHistoryJob = true;
        if (operation.hasSuccessiveOperation() && discoveryResult.isDiscovered()) {
            shouldCreateHistoryJob = false;
        }
        
        
        DiscoveryProcessingResult processingResult;
        // An exception from processing does not leave the method. It becomes a result built with
        // only a ProcessingError holding the job id and the exception's message chain, so the
        // marking, event and successor steps below still run.
        try {
            processingResult = resultProcessor.process(response.getResult(), context, shouldCreateHistoryJob);
        } catch (Exception e) {
            
            String reason = LogUtils.getExceptionMessageChain(e);
            log.warn("Discovery result processing failed in Dravevan, device '{}', ", response.getJobId());
            log.debug("Discovery result processing failed in Dravevan, device '{}'", response.getJobId(), e);

            // Records the job id as failed on the operation's result.
            operation.getResult().addFailedJob(response.getJobId());
            processingResult = DiscoveryProcessingResult.builder()
                    .processingError(ProcessingError.builder()
                            .jobId(response.getJobId())
                            .error(reason)
                            .build())
                    .build();
        } finally {
            
            
            // The finally block marks the job whether processing succeeded or threw, so the
            // operation's job bookkeeping always advances. A denied result goes through deny, and
            // any other result through jobProcessed.
            boolean marked;
            if (response.getResult().isDenied()) {
                marked = operation.deny(response.getJobId(), response.getZoneId());
            } else {
                marked = operation.jobProcessed(response.getJobId(), response.getZoneId());
            }

            // The device is unregistered only when the operation reports the job as newly marked.
            if (marked) {
                unregisterDevice(response.getJobId());
            }
        }
        
        if (processingResult.getDevice() != null) {
            
            DeviceEntity device = processingResult.getDevice();
            String rawDeviceOutput = response.getResult().getRawDeviceOutput();

            // A file is written only when there is a resolved device and the raw output is neither
            // null nor empty.
            if(rawDeviceOutput != null && !rawDeviceOutput.isEmpty()) {
                deviceOutputFile.write(
                        rawDeviceOutput,
                        device.getAddress(),
                        device.getZone(),
                        JobType.DISCOVERY,
                        response.getMetadata().getStartTime(),
                        response.getMetadata().getDuration()
                );
            }
        }
        
        // Success needs all three conditions: the device was discovered, the job reported no
        // runtime error, and local processing set no error.
        boolean discoverySucceed = discoveryResult.isDiscovered() && discoveryResult.getRuntimeError() == null && processingResult.getProcessingError() == null;

        
        // This event is published for every job reply, including denied and failed ones, and may
        // carry a null device.
        eventMulticaster.multicastEvent(
             new DiscoveryJobFinishedEvent(response.getOpId(),
                                           response.getZoneId(),
                                           processingResult.getDevice(),
                                           discoveryResult.isDenied(),
                                           response.getMetadata().getDuration(),
                                           processingResult.getHistoryJob())
        );
        
        
        AbstractOperation nextOperation = operation.getNextOperation();
        
        if (nextOperation != null) {
            // Only a successful discovery with a resolved device is handed on. Failed or denied
            // jobs never reach the next operation.
            if (processingResult.getDevice() != null && discoverySucceed) {
                nextOperation.addJob(processingResult.getDevice());
            }
        }
    }

    @Override
    public void afterOperationTermination(DiscoveryOperation operation) {
        
        // Only the sets of job ids are used here. The map keys are ignored.
        Map<String, Set<String>> unprocessedJobsMap = operation.getUnprocessedJobs();
        
        for (Set<String> pendingJobs : unprocessedJobsMap.values()) {
            
            for (String pendingJob : pendingJobs) {
                
                // Each leftover job is resolved without any job reply, so no raw output is written
                // for it.
                ProcessingResult processingResult = resultProcessor.processPendingJob(pendingJob, JobType.DISCOVERY);

                if (processingResult.getDevice() != null) {
                    
                    DeviceEntity device = processingResult.getDevice();
                    // Jobs for which the processor returns no device are skipped, with no
                    // unregistering and no event.
                    unregisterDevice(device);

                    // With no reply available, the event uses the operation's id, the device's
                    // zone, a denied flag of false and a duration of 0.
                    eventMulticaster.multicastEvent(
                            new DiscoveryJobFinishedEvent(operation.getUuid(),
                                    device.getZone().getUuid(),
                                    device,
                                    false,
                                    0L,
                                    processingResult.getHistoryJob())
                    );
                }
            }
        }
        
        // Published after all pending-job events, so listeners see the per-job results first.
        eventMulticaster.multicastEvent(new DiscoveryOperationFinishedEvent(operation));
    }
}
