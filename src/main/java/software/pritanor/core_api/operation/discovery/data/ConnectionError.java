package software.pritanor.core_api.operation.discovery.data;

import lombok.Getter;

/**
 * Why a device service could not be reached.
 */
@Getter
public enum ConnectionError {
    OPERATION_DENIED("Operation denied by Core configuration"),
    SERVICE_UNAVAILABLE("Service not available on port"),
    CONNECTION_FAILED("Connection to service failed");

    private final String description;

    ConnectionError(String description) {
        this.description = description;
    }
}
