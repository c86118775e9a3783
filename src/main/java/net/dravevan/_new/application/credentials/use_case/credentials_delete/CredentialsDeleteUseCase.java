/*
 * Deletes the credentials named in a command, returning a Result that reports success or the
 * failure.
 */
package net.dravevan._new.application.credentials.use_case.credentials_delete;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CredentialsDeleteUseCase {

    Result<?> delete(@NonNull final CredentialsDeleteCommand command);
}
