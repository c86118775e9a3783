package net.dravevan._new.application.credentials.adapter.persistence.response;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;

/**
 * Persistence response for delete credentials use case. It includes persistence ids of
 * affected devices and affected device credentials.
 */
@Getter
@Builder
public class DeleteCredentialsPersistenceResponse {
    /**
     * Either set stays null, not empty, when it is not passed to the builder.
     */
    private final Set<Long> affectedDevices;
    private final Set<Long> affectedDeviceCredentials;
}
