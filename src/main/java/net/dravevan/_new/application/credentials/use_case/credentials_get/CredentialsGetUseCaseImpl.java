/*
 * Implements the fetch by handing the command's identity to the injected persistence and returning
 * its Result unchanged, with debug logs before and after the call.
 */
package net.dravevan._new.application.credentials.use_case.credentials_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan.common.lang.Result;

@Slf4j
@Builder
public final class CredentialsGetUseCaseImpl implements CredentialsGetUseCase {

    @NonNull
    private final CredentialsPersistence persistence;

    @Override
    public Result<CredentialsModel> get(@NonNull CredentialGetCommand command) {
        log.debug("[get] getting credential with command = '{}'", command);
        // Any not-found or failure case is whatever findByIdentity puts in the Result; nothing is
        // mapped here.
        var result = persistence.findByIdentity(command.getIdentity());
        log.debug("[get] returning '{}'", result);
        return result;
    }

}
