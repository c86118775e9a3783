/*
 * Immutable request naming the API tokens to delete, built through a Lombok builder.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan.common.lang.Identity;

@Builder
@EqualsAndHashCode
public final class ApiTokenDeleteCommand {

    @NonNull
    @Singular
    private final Set<Identity> identities;

    @Override
    public String toString() {
        return "ApiTokenDeleteCommand{" +
                "identities=" + identities +
                '}';
    }

    @NonNull
    public Set<Identity> getIdentities() {
        return identities;
    }
}
