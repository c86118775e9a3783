/*
 * Handles the finished message of one address scan job within a network scan operation. For each
 * message it hands the job result to the processor and turns any exception into a processing
 * error. It then marks the job denied or processed on the operation and multicasts a job-finished
 * event. If the processor returned an imported device, it also queues a job for that device on the
 * chained next operation. After the operation terminates it asks the same processor to save a scan
 * history job and, when the preset imports discovered devices, an import history job. It
 * multicasts a matching event for each.
 */
package net.dravevan.business.core.specific.operation.scan.processor;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractJobResponseHandler;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperationResult;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanJobFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.LogUtils;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.operation.scan.NetworkScanJobResult;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.NmsUtils;
import software.pritanor.dravevan.nms.spi.ImportResult;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

@Slf4j
public class AddressScanJobFinishedResponseHandler extends AbstractJobResponseHandler<NetworkScanOperation, AddressScanJobFinishedMessage> {

    private final CoreEventMulticaster eventMulticaster;
    /**
     * Shared with the whole operation: it persists per-address results and both history jobs, and
     * it updates the import counters kept on the operation result.
     */
    private final AddressScanJobResultProcessor processor;

    @Builder
    public AddressScanJobFinishedResponseHandler(@NonNull CoreEventMulticaster eventMulticaster, @NonNull OperationRegister operationRegister, @NonNull DeviceRegister deviceRegister, @NonNull AddressScanJobResultProcessor processor) {
        super(operationRegister, deviceRegister);

        this.eventMulticaster = eventMulticaster;
        this.processor = processor;
    }

    @Override
    protected void doHandle(AddressScanJobFinishedMessage response, NetworkScanOperation operation) {
        //process the message...
        AddressScanJobFinishedMessage message = response;

        // This is entire scan response
        NetworkScanJobResult result = message.getResult();

        // This is current operation internal context
        NetworkScanOperationResult context = operation.getResult();

        // Process scan job response result
        ScanProcessingResult processingResult;
        // Any exception from processing is caught, so one failed address never stops the handler;
        // it becomes a processing error and the steps below still run.
        try {
            processingResult = this.processor.process(result, context, operation.getAccountId());
        } catch (Exception e) {
            log.warn("Scan result processing failed in Dravevan, address '{}'", message.getJobId());
            log.debug("Scan result processing failed in Dravevan, address '{}'", message.getJobId(), e);

            // Records the job id as failed on the operation's own result, in addition to whatever
            // the processor recorded before throwing.
            operation.getResult().addFailedJob(message.getJobId());

            String reason = LogUtils.getExceptionMessageChain(e);
            // Only the error is set, so the preset is null, scannedAddressCreated is false and the
            // device is null; the event below then carries a null preset and the next-operation
            // step is skipped.
            processingResult = ScanProcessingResult.builder()
                    .processingError(ProcessingError.builder().jobId(message.getJobId()).error(reason).build())
                    .build();
        } finally {
            // The finally block runs on both paths, so each message marks its job either denied or
            // processed, and the progress read for the event below already counts this job.
            if (message.getResult().isOperationDenied()) {
                operation.deny(message.getJobId(), message.getZoneId());
            } else {
                operation.jobProcessed(message.getJobId(), message.getZoneId());
            }
        }

        // Multicast event that job finished
        this.eventMulticaster.multicastEvent(new NetworkScanJobFinishedEvent(
                message.getOpId(),
                message.getZoneId(),
                processingResult.getPreset(),
                operation.getPercentageProgress(),
                processingResult.isScannedAddressCreated()));

        // If detected device was created and next operation is set create next operation job for device
        AbstractOperation nextOperation = operation.getNextOperation();
        // The device is null when import is off for the preset, when the address already exists,
        // when creation was rejected or threw, or when processing failed; only an imported device
        // gets a follow-up job.
        if (nextOperation != null && processingResult.getDevice() != null) {
            nextOperation.addJob(processingResult.getDevice());
        }
    }

    @Override
    public void afterOperationTermination(NetworkScanOperation operation) {
        // Stays null if the preset is gone or history creation throws before returning, which also
        // disables the import step below.
        Tuple<ScanPreset, ScanHistoryJob> tuple = null;
        try {
            tuple = processor.createScanHistoryJob(operation);
            if (tuple != null) {
                // The event carries the preset as X and the saved scan history job as Y.
                eventMulticaster.multicastEvent(new NetworkScanOperationFinishedEvent(operation, tuple.getX(), tuple.getY()));
            }
        } catch (Exception e) {
            log.warn("Failed to create scan history job", e);
        }

        // Import history is written only when the preset was found and its addDiscoveredDevices
        // flag is set, matching the condition under which process tried to import devices.
        if (tuple != null && tuple.getX() != null && tuple.getX().isAddDiscoveredDevices()) {
            try {
                ImportHistoryJob historyJob = this.processor.createAndSaveImportHistoryJob(operation);

                ImportResult importResult = NmsUtils.from(historyJob);
                // A null error on the saved history job means the importer recorded neither an
                // error message nor rejected devices, so the success event is sent.
                if (historyJob.getError() == null) {
                    eventMulticaster.multicastEvent(new ImportSuccessfulEvent(ImporterType.NETWORK_SCAN, operation.getScanPresetId(), "", importResult));
                } else {
                    eventMulticaster.multicastEvent(new ImportFailedEvent(ImporterType.NETWORK_SCAN, operation.getScanPresetId(), "", importResult, historyJob.getError()));
                }
            } catch (Exception e) {
                log.warn("Failed to create import history job", e);
            }
        }
    }
}
