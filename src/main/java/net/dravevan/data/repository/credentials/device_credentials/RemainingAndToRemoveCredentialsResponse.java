/*
 * Holds the result of a credential-removal lookup: how many credentials would remain and which
 * existing credential ids would be removed.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import java.util.Collections;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class RemainingAndToRemoveCredentialsResponse {

    private final long remainingCount;

    /**
     * A builder that never sets the ids gets an empty set, and remainingCount likewise defaults to
     * 0.
     */
    @Builder.Default
    private final Set<Long> actualIdsToRemove = Collections.emptySet();

    @Override
    public String toString() {
        return "RemainingAndToRemoveCredentialsResponse{remainingCount=" + remainingCount + ", actualIdsToRemove="
                + actualIdsToRemove + '}';
    }

}
