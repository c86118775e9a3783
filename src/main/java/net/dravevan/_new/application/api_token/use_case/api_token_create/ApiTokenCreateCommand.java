/*
 * Immutable input for creating an API token, assembled through the Lombok builder.
 */
package net.dravevan._new.application.api_token.use_case.api_token_create;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ApiTokenCreateCommand {

    String description;
    boolean allowAccessToCredentials;

    @Override
    public String toString() {
        return "ApiTokenCreateCommand{" +
                "description='" + this.description + '\'' +
                ", allowAccessToCredentials=" + this.allowAccessToCredentials +
                '}';
    }
}
