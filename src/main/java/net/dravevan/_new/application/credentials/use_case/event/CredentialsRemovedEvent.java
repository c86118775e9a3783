/*
 * Credentials event wrapping the persistence layer's delete response; Lombok generates its getter
 * and a constructor taking that response.
 */
package net.dravevan._new.application.credentials.use_case.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.credentials.adapter.persistence.response.DeleteCredentialsPersistenceResponse;

/**
 * Event fired when a credentials entity is removed
 *
 */

@Getter
@RequiredArgsConstructor
public class CredentialsRemovedEvent extends AbstractCredentialsEvent {

    @NonNull
    private final DeleteCredentialsPersistenceResponse deleteResponse;

    @Override
    public String toString() {
        return "CredentialsRemovedEvent{deleteResponse=" + deleteResponse + '}';
    }
}
