/*
 * Dispatches each response or message type received from Core to its matching handler by
 * submitting the handler call to a TaskExecutor, so the calling thread only queues work and
 * returns. Lombok's builder assembles the instance, and the @NonNull fields make build() reject a
 * missing handler or executor. Most types always run on the common executor. Finished-job messages
 * for discovery, backup and push are routed to their own executors when concurrent response
 * handling is enabled in CoreProperties, and to the common executor otherwise.
 */
package net.dravevan.business.core.specific;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.specific.handler.CancelOperationResponseHandler;
import net.dravevan.business.core.specific.handler.GetLogFileResponseHandler;
import net.dravevan.business.core.specific.handler.JobStartedMessageHandler;
import net.dravevan.business.core.specific.handler.OperationStartedResponseHandler;
import net.dravevan.business.core.specific.handler.UpdateLogLevelResponseHandler;
import net.dravevan.business.core.specific.operation.backup.processor.BackupJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobFinishedResponseHandler;

import org.springframework.core.task.TaskExecutor;

import software.pritanor.core_api.ResponseProcessor;
import software.pritanor.core_api.operation.JobStartedMessage;
import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.cancel.CancelOperationResponse;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.push.PushJobFinishedMessage;
import software.pritanor.core_api.operation.scan.AddressScanJobFinishedMessage;
import software.pritanor.core_api.other.file.GetLogFileResponse;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;

/**
 * Processor for all responses from Core
 */
@Slf4j
@Builder
public final class ResponseProcessorImpl implements ResponseProcessor {

    private final CoreProperties coreProperties;

    @NonNull
    private final GetLogFileResponseHandler getLogFileResponseHandler;
    @NonNull
    private final UpdateLogLevelResponseHandler updateLogLevelResponseHandler;
    @NonNull
    private final OperationStartedResponseHandler operationStartedResponseHandler;
    @NonNull
    private final JobStartedMessageHandler jobStartedMessageHandler;
    @NonNull
    private final CancelOperationResponseHandler cancelOperationResponseHandler;
    @NonNull
    private final DiscoveryJobFinishedResponseHandler discoveryJobFinishedResponseHandler;
    @NonNull
    private final BackupJobFinishedResponseHandler backupJobFinishedResponseHandler;
    @NonNull
    private final PushJobFinishedResponseHandler pushJobFinishedResponseHandler;
    @NonNull
    private final AddressScanJobFinishedResponseHandler addressScanJobFinishedResponseHandler;

    /**
     * Runs every response type, and is also the fallback for discovery, backup and push finished
     * messages when concurrent handling is disabled.
     */
    @NonNull
    private final TaskExecutor commonResponseHandlingTaskExecutor;
    /**
     * Used only while isConcurrentResponseHandlingEnabled() returns true; otherwise it receives no
     * work from this class.
     */
    @NonNull
    private final TaskExecutor discoveryResponseHandlingTaskExecutor;
    @NonNull
    private final TaskExecutor backupResponseHandlingTaskExecutor;
    @NonNull
    private final TaskExecutor pushResponseHandlingTaskExecutor;

    /**
     * The handler runs later on an executor thread, not on the caller's, so this method's return
     * says nothing about whether handling succeeded.
     */
    @Override
    public void processResponse(GetLogFileResponse response) {

        // The "Dispatching" entry is logged on the caller's thread and the "Executing" entry
        // inside the task, so the gap between the two in trace logs shows how long the task waited
        // in the executor.
        log.trace("Dispatching GetLogFileResponse");
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing GetLogFileResponse");
            getLogFileResponseHandler.handleResponse(response);
        });
    }

    @Override
    public void processResponse(UpdateLogLevelResponse response) {

        log.trace("Dispatching UpdateLogLevelResponse");
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing UpdateLogLevelResponse");
            updateLogLevelResponseHandler.handleResponse(response);
        });
    }

    @Override
    public void processResponse(OperationStartResponse response) {

        log.trace("Dispatching OperationStartResponse");
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing OperationStartResponse");
            operationStartedResponseHandler.handleResponse(response);
        });
    }

    /**
     * Job-start messages share the common executor with all other non-finished responses; no flag
     * changes this.
     */
    @Override
    public void processResponse(JobStartedMessage response) {

        log.trace("Dispatching JobStartedMessage");
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing JobStartedMessage");
            jobStartedMessageHandler.handleResponse(response);
        });
    }

    @Override
    public void processResponse(CancelOperationResponse response) {

        log.trace("Dispatching CancelOperationResponse");
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing CancelOperationResponse");
            cancelOperationResponseHandler.handleResponse(response);
        });
    }

    @Override
    public void processResponse(DiscoveryJobFinishedMessage response) {

        log.trace("Dispatching DiscoveryJobFinishedMessage");

        // The flag is read at each dispatch. With the flag true, the message goes to
        // discoveryResponseHandlingTaskExecutor and does not queue behind other response types;
        // with it false, it queues on the common executor alongside them. Both branches run the
        // same handler call, and only the executor differs.
        if (coreProperties.isConcurrentResponseHandlingEnabled()) {
            discoveryResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing DiscoveryJobFinishedMessage");
                discoveryJobFinishedResponseHandler.handleResponse(response);
            });
        }
        else {
            commonResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing DiscoveryJobFinishedMessage");
                discoveryJobFinishedResponseHandler.handleResponse(response);
            });

        }

    }

    @Override
    public void processResponse(BackupJobFinishedMessage response) {
        log.trace("Dispatching BackupJobFinishedMessage");

        // Same routing rule as discovery: the backup executor when the flag is on, the common
        // executor when it is off.
        if (coreProperties.isConcurrentResponseHandlingEnabled()) {
            backupResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing BackupJobFinishedMessage");
                backupJobFinishedResponseHandler.handleResponse(response);
            });
        }
        else {
            commonResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing BackupJobFinishedMessage");
                backupJobFinishedResponseHandler.handleResponse(response);
            });

        }

    }

    @Override
    public void processResponse(PushJobFinishedMessage response) {
        log.trace("Dispatching PushJobFinishedMessage");

        // Same routing rule as discovery and backup, using the push executor when concurrent
        // handling is enabled.
        if (coreProperties.isConcurrentResponseHandlingEnabled()) {
            pushResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing PushJobFinishedMessage");
                pushJobFinishedResponseHandler.handleResponse(response);
            });
        }
        else {
            commonResponseHandlingTaskExecutor.execute(() -> {
                log.trace("Executing PushJobFinishedMessage");
                pushJobFinishedResponseHandler.handleResponse(response);
            });

        }

    }

    @Override
    public void processResponse(AddressScanJobFinishedMessage response) {
        log.trace("Dispatching AddressScanJobFinishedMessage");

        // Address-scan finished messages have no dedicated executor, so they always run on the
        // common executor whatever the concurrent-handling flag says.
        commonResponseHandlingTaskExecutor.execute(() -> {
            log.trace("Executing AddressScanJobFinishedMessage");
            addressScanJobFinishedResponseHandler.handleResponse(response);
        });

    }
}
