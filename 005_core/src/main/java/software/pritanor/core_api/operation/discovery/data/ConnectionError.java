package software.pritanor.core_api.operation.discovery.data;

import lombok.Getter;

/**
 * Why a device service could not be reached.
 */
@Getter
public enum ConnectionError {
    OPERATION_DENIED("Operation denied by Core configuration");

    private final String description;

    ConnectionError(String description) {
        this.description = description;
    }
}
