/*
 * Event that carries the id of the updated credentials and a security flag, both fixed at
 * construction. A null id is rejected with a NullPointerException.
 */
package net.dravevan._new.application.credentials.domain.event;

import lombok.NonNull;

/**
 * Published when the credentials with the specific {@link #credentialId} were updated.
 */
public class CredentialsUpdatedEvent extends AbstractCredentialsEvent {

    @NonNull
    private final Long credentialId;
    private final boolean isSecurityEnabled;

    @Override
    public String toString() {
        // Only the id is printed; the isSecurityEnabled flag does not appear in the text form.
        return "CredentialsUpdatedEvent{" +
                "credentialId=" + credentialId +
                '}';
    }

    @NonNull
    public Long getCredentialId() {
        return credentialId;
    }

    public boolean isSecurityEnabled() {
        return isSecurityEnabled;
    }

    public CredentialsUpdatedEvent(@NonNull final Long credentialId, final boolean isSecurityEnabled) {
        if (credentialId == null) {
            throw new NullPointerException("credentialId is marked non-null but is null");
        }
        this.credentialId = credentialId;
        this.isSecurityEnabled = isSecurityEnabled;
    }
}
