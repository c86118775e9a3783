package software.pritanor.core_api.operation.discovery.data;

import lombok.Getter;

/**
 * Why a login to a device failed.
 */
@Getter
public enum AuthenticationError {
    OPERATION_DENIED("Operation denied by Core configuration"),
    AUTHENTICATION_FAILED("Login failed with every credential");

    private final String description;

    AuthenticationError(String description) {
        this.description = description;
    }
}
