/*
 * Port for fetching one credentials record by identity, with the outcome wrapped in a Result.
 */
package net.dravevan._new.application.credentials.use_case.credentials_get;

import lombok.NonNull;

import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan.common.lang.Result;

public interface CredentialsGetUseCase {

    Result<CredentialsModel> get(@NonNull CredentialGetCommand command);

}
