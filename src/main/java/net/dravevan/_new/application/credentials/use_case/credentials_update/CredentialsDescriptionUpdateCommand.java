package net.dravevan._new.application.credentials.use_case.credentials_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * The credentials to update and their new description. The builder rejects a null identity.
 */
@Value
@Builder
public class CredentialsDescriptionUpdateCommand {

    @NonNull
    Identity identity;
    String description;

    @Override
    public String toString() {
        return "CredentialsDescriptionUpdateCommand{" +
                "identity=" + identity +
                ", description='" + description + '\'' +
                '}';
    }
}
