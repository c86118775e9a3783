package net.dravevan._new.application.credentials.use_case.credentials_create;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

/**
 * Use case that allows to create new Credentials
 */
public interface CredentialsCreateUseCase {

    /**
     * Create credentials using provided {@link CredentialsCreateCommand}
     *
     * @param command {@link CredentialsCreateCommand} to create
     * @return {@link Result} of the operation. Either the identity of the created
     * {@link net.dravevan._new.application.credentials.domain.CredentialsModel} or an error is returned
     */
    Result<Identity> create(@NonNull CredentialsCreateCommand command);

}
