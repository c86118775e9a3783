package net.dravevan.core.api.handler;

import java.util.Comparator;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.service.connection.CliProperties;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.operation.OperationStartResponse;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * What the handlers of operation start requests share: the start response, the CLI settings of
 * the operation and the choice of a device connection.
 */
@RequiredArgsConstructor
public abstract class AbstractOpStartRequestHandler {

    @NonNull
    private final ResponseSender startResponseSender;

    protected void sendOperationStartResponse(String opId, String zoneId, Set<String> acceptedJobs, Set<String> rejectedJobs,
                                              Set<String> deniedJobs) {
        final OperationStartResponse response = new OperationStartResponse();
        response.setOpId(opId);
        response.setZoneId(zoneId);
        response.setAcceptedJobs(acceptedJobs);
        response.setRejectedJobs(rejectedJobs);
        response.setDeniedJobs(deniedJobs);
        startResponseSender.sendResponse(response);
    }

    protected CliProperties createCliProperties(CoreProperties coreProperties, ConnectionOptions connectionOptions) {
        return CliProperties.builder()
                .connectTimeout(coreProperties.getConnectTimeout())
                .expectTimeout(coreProperties.getExpectTimeout())
                .maxBackupTimeout(coreProperties.getMaxBackupTimeout())
                .paginationSecurityLimit(coreProperties.getPaginationSecurityLimit())
                .promptValidationTimeInDataCollection(coreProperties.getPromptValidationTimeInDataCollection())
                .interConnectionDelay(coreProperties.getInterConnectionDelay())
                .applyInterConnectionDelayOnFirstConnection(connectionOptions != null && connectionOptions.isApplyInterConnectionDelayOnFirstConnection())
                .collectDeviceOutput(connectionOptions != null && connectionOptions.isCollectDeviceOutput())
                .build();
    }

    /**
     * @return an SSH connection when the device has one, else the first other one
     */
    protected Connection getMostSafeConnection(Set<Connection> connections) {
        return connections.stream()
                .min(Comparator.comparing(connection -> connection.getConnectorType() == ConnectorType.SSH ? 0 : 1))
                .orElseThrow(() -> new IllegalArgumentException("Device has no connection"));
    }
}
