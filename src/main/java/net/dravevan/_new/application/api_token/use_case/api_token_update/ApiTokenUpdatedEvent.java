/*
 * Event published after an API token update succeeds, carrying the token's identity together with
 * its new description and credential-access flag. It is created through the builder, which rejects
 * a null identity, and its values are read through getters.
 */
package net.dravevan._new.application.api_token.use_case.api_token_update;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
@Builder
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ApiTokenUpdatedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -8247235781008211494L;

    @NonNull
    Identity identity;

    String description;

    boolean allowAccessToCredentials;

    /**
     * Lists only the three fields declared here; nothing from the parent event class is included.
     */
    @Override
    public String toString() {
        return "ApiTokenUpdatedEvent{" +
                "identity=" + identity +
                ", description='" + description + '\'' +
                ", allowAccessToCredentials=" + allowAccessToCredentials +
                '}';
    }
}
