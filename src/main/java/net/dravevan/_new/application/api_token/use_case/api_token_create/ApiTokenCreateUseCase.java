/*
 * Contract for creating an API token from a command, returning the new token's identity or an
 * error.
 */
package net.dravevan._new.application.api_token.use_case.api_token_create;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface ApiTokenCreateUseCase {

    Result<Identity> create(@NonNull final ApiTokenCreateCommand command);

}
