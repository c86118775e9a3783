/*
 * Wires the Core response path into the Spring context: a ResponseProcessorImpl is built from the
 * injected core properties, ten response handlers and four task executors, and a
 * ResponseReceiverImpl is built around that processor. All collaborators arrive through the
 * constructor and are held in final fields, so both bean methods read only state fixed at
 * construction. The receiver bean depends on the processor bean by calling responseProcessor()
 * directly, which the configuration proxy resolves to the single container-managed processor.
 */
package net.dravevan.business.core.cfg;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.ResponseReceiver;
import net.dravevan.business.core.ResponseReceiverImpl;
import net.dravevan.business.core.specific.ResponseProcessorImpl;
import net.dravevan.business.core.specific.handler.CancelOperationResponseHandler;
import net.dravevan.business.core.specific.handler.GetLogFileResponseHandler;
import net.dravevan.business.core.specific.handler.JobStartedMessageHandler;
import net.dravevan.business.core.specific.handler.OperationStartedResponseHandler;
import net.dravevan.business.core.specific.handler.UpdateLogLevelResponseHandler;
import net.dravevan.business.core.specific.operation.backup.processor.BackupJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.push.processor.PushJobFinishedResponseHandler;
import net.dravevan.business.core.specific.operation.scan.processor.AddressScanJobFinishedResponseHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;

import software.pritanor.core_api.ResponseProcessor;

@Configuration
public class ResponseReceiverConfiguration {

    private final CoreProperties coreProperties;
    private final GetLogFileResponseHandler getLogFileResponseHandler;
    private final UpdateLogLevelResponseHandler updateLogLevelResponseHandler;
    private final OperationStartedResponseHandler operationStartedResponseHandler;
    private final JobStartedMessageHandler jobStartedMessageHandler;
    private final CancelOperationResponseHandler cancelOperationResponseHandler;

    /**
     * Completion handlers, one per operation kind (discovery, backup, push, address scan), handed
     * to the processor alongside the general handlers above.
     */
    private final DiscoveryJobFinishedResponseHandler discoveryJobFinishedResponseHandler;
    private final BackupJobFinishedResponseHandler backupJobFinishedResponseHandler;
    private final PushJobFinishedResponseHandler pushJobFinishedResponseHandler;
    private final AddressScanJobFinishedResponseHandler addressScanJobFinishedResponseHandler;

    /**
     * Four executors of the same type, so which bean fills each one is up to how the container
     * resolves same-typed candidates, typically by matching the constructor parameter name to a
     * bean name; renaming a parameter can change which executor a kind of response runs on. No
     * dedicated executor is passed for address-scan responses.
     */
    private final TaskExecutor commonResponseHandlingTaskExecutor;
    private final TaskExecutor discoveryResponseHandlingTaskExecutor;
    private final TaskExecutor backupResponseHandlingTaskExecutor;
    private final TaskExecutor pushResponseHandlingTaskExecutor;

    /**
     * Registered under the name dravevanResponseReceiver; its only configured collaborator is the
     * processor bean, obtained through the proxied call rather than a new build.
     */
    @Bean
    ResponseReceiver dravevanResponseReceiver() {
        return ResponseReceiverImpl.builder()
                .responseProcessor(responseProcessor())
                .build();
    }

    /**
     * Passes every injected dependency to the builder; a handler or executor added to the
     * constructor must also be set here, or the processor is built without it.
     */
    @Bean
    ResponseProcessor responseProcessor() {
        return ResponseProcessorImpl.builder()
                .coreProperties(coreProperties)
                .getLogFileResponseHandler(getLogFileResponseHandler)
                .updateLogLevelResponseHandler(updateLogLevelResponseHandler)
                .operationStartedResponseHandler(operationStartedResponseHandler)
                .jobStartedMessageHandler(jobStartedMessageHandler)
                .cancelOperationResponseHandler(cancelOperationResponseHandler)
                .discoveryJobFinishedResponseHandler(discoveryJobFinishedResponseHandler)
                .backupJobFinishedResponseHandler(backupJobFinishedResponseHandler)
                .pushJobFinishedResponseHandler(pushJobFinishedResponseHandler)
                .addressScanJobFinishedResponseHandler(addressScanJobFinishedResponseHandler)
                .commonResponseHandlingTaskExecutor(commonResponseHandlingTaskExecutor)
                .discoveryResponseHandlingTaskExecutor(discoveryResponseHandlingTaskExecutor)
                .backupResponseHandlingTaskExecutor(backupResponseHandlingTaskExecutor)
                .pushResponseHandlingTaskExecutor(pushResponseHandlingTaskExecutor)
                .build();
    }

    /**
     * Spring supplies all fourteen arguments when creating the configuration, and each is stored
     * unchanged for the bean methods to use.
     */
    public ResponseReceiverConfiguration(final CoreProperties coreProperties, final GetLogFileResponseHandler getLogFileResponseHandler, final UpdateLogLevelResponseHandler updateLogLevelResponseHandler, final OperationStartedResponseHandler operationStartedResponseHandler, final JobStartedMessageHandler jobStartedMessageHandler, final CancelOperationResponseHandler cancelOperationResponseHandler, final DiscoveryJobFinishedResponseHandler discoveryJobFinishedResponseHandler, final BackupJobFinishedResponseHandler backupJobFinishedResponseHandler, final PushJobFinishedResponseHandler pushJobFinishedResponseHandler, final AddressScanJobFinishedResponseHandler addressScanJobFinishedResponseHandler, final TaskExecutor commonResponseHandlingTaskExecutor, final TaskExecutor discoveryResponseHandlingTaskExecutor, final TaskExecutor backupResponseHandlingTaskExecutor, final TaskExecutor pushResponseHandlingTaskExecutor) {
        this.coreProperties = coreProperties;
        this.getLogFileResponseHandler = getLogFileResponseHandler;
        this.updateLogLevelResponseHandler = updateLogLevelResponseHandler;
        this.operationStartedResponseHandler = operationStartedResponseHandler;
        this.jobStartedMessageHandler = jobStartedMessageHandler;
        this.cancelOperationResponseHandler = cancelOperationResponseHandler;
        this.discoveryJobFinishedResponseHandler = discoveryJobFinishedResponseHandler;
        this.backupJobFinishedResponseHandler = backupJobFinishedResponseHandler;
        this.pushJobFinishedResponseHandler = pushJobFinishedResponseHandler;
        this.addressScanJobFinishedResponseHandler = addressScanJobFinishedResponseHandler;
        this.commonResponseHandlingTaskExecutor = commonResponseHandlingTaskExecutor;
        this.discoveryResponseHandlingTaskExecutor = discoveryResponseHandlingTaskExecutor;
        this.backupResponseHandlingTaskExecutor = backupResponseHandlingTaskExecutor;
        this.pushResponseHandlingTaskExecutor = pushResponseHandlingTaskExecutor;
    }
}
