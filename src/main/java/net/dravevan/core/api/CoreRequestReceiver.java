package net.dravevan.core.api;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.api.handler.CancelOperationRequestHandler;
import net.dravevan.core.api.handler.DiscardJobRequestHandler;
import net.dravevan.core.api.handler.GetLogFileRequestHandler;
import net.dravevan.core.api.handler.OperationBackupStartRequestHandler;
import net.dravevan.core.api.handler.OperationDiscoveryStartRequestHandler;
import net.dravevan.core.api.handler.OperationNetworkScanStartRequestHandler;
import net.dravevan.core.api.handler.OperationPushStartRequestHandler;
import net.dravevan.core.api.handler.ThreadPoolConfigurationRequestHandler;
import net.dravevan.core.api.handler.UpdateLogLevelRequestHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.CoreRequest;
import software.pritanor.core_api.RequestReceiver;
import software.pritanor.core_api.operation.DiscardJobRequest;
import software.pritanor.core_api.operation.backup.OperationBackupStartRequest;
import software.pritanor.core_api.operation.cancel.CancelOperationRequest;
import software.pritanor.core_api.operation.discovery.OperationDiscoveryStartRequest;
import software.pritanor.core_api.operation.push.OperationPushStartRequest;
import software.pritanor.core_api.operation.scan.OperationNetworkScanStartRequest;
import software.pritanor.core_api.other.file.GetLogFileRequest;
import software.pritanor.core_api.other.logging.UpdateLogLevelRequest;
import software.pritanor.core_api.other.thread.ThreadPoolConfigurationRequest;

/**
 * Entry of the requests the server sends to the Core; each goes to the handler of its type.
 */
@Builder
public final class CoreRequestReceiver implements RequestReceiver {

    private static final Logger log = LoggerFactory.getLogger(CoreRequestReceiver.class);

    @NonNull
    private final OperationDiscoveryStartRequestHandler discoveryStartRequestHandler;
    @NonNull
    private final OperationBackupStartRequestHandler backupStartRequestHandler;
    @NonNull
    private final OperationPushStartRequestHandler pushStartRequestHandler;
    @NonNull
    private final OperationNetworkScanStartRequestHandler networkScanStartRequestHandler;
    @NonNull
    private final CancelOperationRequestHandler cancelOperationRequestHandler;
    @NonNull
    private final DiscardJobRequestHandler discardJobRequestHandler;
    @NonNull
    private final GetLogFileRequestHandler getLogFileRequestHandler;
    @NonNull
    private final UpdateLogLevelRequestHandler updateLogLevelRequestHandler;
    @NonNull
    private final ThreadPoolConfigurationRequestHandler threadPoolConfigurationRequestHandler;

    @Override
    public void receiveRequest(CoreRequest request) {
        log.debug("Received '{}' for operation '{}'", request.getClass().getSimpleName(), request.getOpId());
        if (request instanceof OperationDiscoveryStartRequest) {
            discoveryStartRequestHandler.handleRequest((OperationDiscoveryStartRequest) request);
        } else if (request instanceof OperationBackupStartRequest) {
            backupStartRequestHandler.handleRequest((OperationBackupStartRequest) request);
        } else if (request instanceof OperationPushStartRequest) {
            pushStartRequestHandler.handleRequest((OperationPushStartRequest) request);
        } else if (request instanceof OperationNetworkScanStartRequest) {
            networkScanStartRequestHandler.handleRequest((OperationNetworkScanStartRequest) request);
        } else if (request instanceof CancelOperationRequest) {
            cancelOperationRequestHandler.handleRequest((CancelOperationRequest) request);
        } else if (request instanceof DiscardJobRequest) {
            discardJobRequestHandler.handleRequest((DiscardJobRequest) request);
        } else if (request instanceof GetLogFileRequest) {
            getLogFileRequestHandler.handleRequest((GetLogFileRequest) request);
        } else if (request instanceof UpdateLogLevelRequest) {
            updateLogLevelRequestHandler.handleRequest((UpdateLogLevelRequest) request);
        } else if (request instanceof ThreadPoolConfigurationRequest) {
            threadPoolConfigurationRequestHandler.handleRequest((ThreadPoolConfigurationRequest) request);
        } else {
            log.warn("Unable to handle request of type '{}'", request.getClass().getSimpleName());
        }
    }
}
