/*
 * Immutable carrier for the fields an API token update may change, keyed by the token's identity.
 * It is created through the builder, which rejects a null identity.
 */
package net.dravevan._new.application.api_token.use_case.api_token_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Value
@Builder
public class ApiTokenUpdateCommand {

    @NonNull
    Identity identity;

    String description;

    boolean allowAccessToCredentials;

    @Override
    public String toString() {
        return "ApiTokenUpdateCommand{" +
                "identity=" + identity +
                ", description='" + description + '\'' +
                ", allowAccessToCredentials=" + allowAccessToCredentials +
                '}';
    }
}
