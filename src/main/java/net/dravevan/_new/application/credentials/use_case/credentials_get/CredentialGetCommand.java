/*
 * Immutable, builder-made request carrying the identity whose credentials should be fetched.
 */
package net.dravevan._new.application.credentials.use_case.credentials_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Value
@Builder
public class CredentialGetCommand {

    /**
     * Lombok rejects a null identity when the object is built.
     */
    @NonNull
    Identity identity;

    @Override
    public String toString() {
        return "GetCredentialsCommand{identity=" + identity + '}';
    }

}
