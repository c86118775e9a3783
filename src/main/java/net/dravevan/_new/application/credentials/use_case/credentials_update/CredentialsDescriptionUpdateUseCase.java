/*
 * Declares the use case that changes the stored description of one set of credentials.
 */
package net.dravevan._new.application.credentials.use_case.credentials_update;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CredentialsDescriptionUpdateUseCase {

    Result<?> updateDescription(@NonNull CredentialsDescriptionUpdateCommand command);

}
