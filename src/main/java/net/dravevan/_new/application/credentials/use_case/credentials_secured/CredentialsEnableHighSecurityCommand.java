/*
 * Immutable, builder-made request naming, by identity, the credentials that should switch to high
 * security mode; a null identity is rejected when built.
 */
package net.dravevan._new.application.credentials.use_case.credentials_secured;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Builder
@Value
public class CredentialsEnableHighSecurityCommand {

    @NonNull
    Identity identity;

    @Override
    public String toString() {
        return "CredentialsEnableHighSecurityCommand{identity=" + identity + '}';
    }

}
