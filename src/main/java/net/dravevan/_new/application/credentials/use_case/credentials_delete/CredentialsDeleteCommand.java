/*
 * Immutable request, built through Lombok's builder, to delete credentials by identity on behalf
 * of a principal.
 */
package net.dravevan._new.application.credentials.use_case.credentials_delete;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;
import net.dravevan.common.lang.Identity;

@Value
@Builder
public class CredentialsDeleteCommand {

    /**
     * Building with a null list throws NullPointerException, but an empty list is accepted;
     * principal has no null check.
     */
    @NonNull
    List<Identity> credentialsIdentities;
    Principal principal;

    /**
     * The delete use case logs this text.
     */
    @Override
    public String toString() {
        return "DeleteCredentialsCommand{" +
                "credentialsIdentities=" + credentialsIdentities +
                ", principal=" + principal +
                '}';
    }
}
