/*
 * Event that carries the persistence layer's delete response for removed credentials. The
 * constructor rejects a null response with a NullPointerException, so getDeleteResponse never
 * returns null.
 */
package net.dravevan._new.application.credentials.domain.event;

import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.persistence.response.DeleteCredentialsPersistenceResponse;

public class CredentialsRemovedEvent extends AbstractCredentialsEvent {

    @NonNull
    private final DeleteCredentialsPersistenceResponse deleteResponse;

    @Override
    public String toString() {
        // The text form relies on the delete response's own toString.
        return "CredentialsRemovedEvent{" +
                "deleteResponse=" + deleteResponse +
                '}';
    }

    @NonNull
    public DeleteCredentialsPersistenceResponse getDeleteResponse() {
        return deleteResponse;
    }

    public CredentialsRemovedEvent(@NonNull final DeleteCredentialsPersistenceResponse deleteResponse) {
        if (deleteResponse == null) {
            throw new NullPointerException("deleteResponse is marked non-null but is null");
        }
        this.deleteResponse = deleteResponse;
    }
}
