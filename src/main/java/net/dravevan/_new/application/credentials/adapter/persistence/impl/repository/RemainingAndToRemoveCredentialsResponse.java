/*
 * Immutable holder, built through the Lombok builder, pairing a remaining count with the ids
 * chosen for removal; toString prints both fields.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class RemainingAndToRemoveCredentialsResponse {
    private final long remainingCount;
    private final Set<Long> actualIdsToRemove;

    @Override
    public String toString() {
        return "RemainingAndToRemoveCredentialsResponse{remainingCount=" + remainingCount + ", actualIdsToRemove="
                + actualIdsToRemove + '}';
    }
}
