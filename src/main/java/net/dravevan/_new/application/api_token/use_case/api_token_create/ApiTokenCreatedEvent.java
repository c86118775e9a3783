/*
 * Event raised after an API token has been stored, carrying only that token's identity.
 */
package net.dravevan._new.application.api_token.use_case.api_token_create;

import javax.annotation.Nonnull;

import lombok.Getter;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.AbstractDravevanEvent;

@Getter
public class ApiTokenCreatedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 5322340825723979653L;

    /**
     * This field is exposed through the Lombok-generated getApiTokenIdentity().
     */
    @Nonnull
    private final Identity apiTokenIdentity;

    @Override
    public String toString() {
        return "ApiTokenCreatedEvent{" +
                "apiTokenIdentity=" + apiTokenIdentity +
                '}';
    }

    /**
     * A null identity is rejected with NullPointerException, so every event instance holds one.
     */
    public ApiTokenCreatedEvent(@Nonnull final Identity apiTokenIdentity) {
        if (apiTokenIdentity == null) {
            throw new NullPointerException("apiTokenIdentity is marked non-null but is null");
        }
        this.apiTokenIdentity = apiTokenIdentity;
    }
}
