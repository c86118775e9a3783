/*
 * Implements listing by passing the whole command to persistence as its filter and returning the
 * paged Result as is, logging the request at info level and the result at debug level.
 */
package net.dravevan._new.application.credentials.use_case.credentials_list;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan.common.lang.Result;

@Slf4j
@Builder
public final class CredentialsListUseCaseImpl implements CredentialsListUseCase {

    @NonNull
    private final CredentialsPersistence persistence;

    @Override
    public Result<Page<CredentialsModel>> list(@NonNull CredentialsListCommand command) {
        log.info("[list] getting credentials with command = '{}'", command);
        // The command itself serves as the filter object, so matching and paging are left to
        // persistence.
        var result = persistence.findCredentialsByFilter(command);
        log.debug("[list] returning '{}'", result);
        return result;
    }
}
