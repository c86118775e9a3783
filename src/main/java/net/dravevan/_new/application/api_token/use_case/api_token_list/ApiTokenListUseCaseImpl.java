/*
 * Serves API token listing and counting by handing each filter command straight to the persistence
 * adapter and returning its Result unchanged. Each call is wrapped in debug logging of the command
 * before it and of the result after it.
 */
package net.dravevan._new.application.api_token.use_case.api_token_list;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan.common.lang.Result;

@Slf4j
@Builder
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public final class ApiTokenListUseCaseImpl implements ApiTokenListUseCase {

    /**
     * Required: Lombok's null check makes building the use case without a persistence adapter fail
     * with a NullPointerException.
     */
    @NonNull
    ApiTokenPersistence apiTokenPersistence;

    @Override
    public Result<Page<ApiTokenModel>> list(@NonNull ApiTokenListCommand command) {

        log.debug("[list] list API tokens command = '{}'", command);

        // A failed Result from persistence is passed back as is, without being wrapped again or
        // logged at a higher level.
        Result<Page<ApiTokenModel>> result = this.apiTokenPersistence.findApiTokensByFilter(command);

        log.debug("[list] returning '{}'", result);

        return result;
    }

    @Override
    public Result<Long> count(@NonNull ApiTokenListCommand command) {

        log.debug("[count] count API tokens command = '{}'", command);

        Result<Long> result = this.apiTokenPersistence.countApiTokensByFilter(command);

        log.debug("[count] returning '{}'", result);

        return result;
    }
}
