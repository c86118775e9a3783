package net.dravevan._new.application.api_token.use_case.api_token_update;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

/**
 * On success the result holds Void.class, not the updated token. A failure carries the lookup or
 * save error.
 */
public interface ApiTokenUpdateUseCase {

    /**
     * Update description and credential access allowance of an existing API Token based on its identity
     * See {@link ApiTokenUpdateCommand} for available settings.
     *
     * @param command update data
     * @return operation result
     */
    Result<?> update(@NonNull ApiTokenUpdateCommand command);

}
