/*
 * Credentials event carrying the updated credential's id and a security flag, both taken by
 * Lombok's generated constructor.
 */
package net.dravevan._new.application.credentials.use_case.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Event fired when a credentials entity is updated
 *
 */

@Getter
@RequiredArgsConstructor
public class CredentialsUpdatedEvent extends AbstractCredentialsEvent {

    /**
     * A null id makes the constructor throw NullPointerException.
     */
    @NonNull
    private final Long credentialId;

    private final boolean isSecurityEnabled;

    @Override
    public String toString() {
        return "CredentialsUpdatedEvent{credentialId=" + credentialId + '}';
    }
}
