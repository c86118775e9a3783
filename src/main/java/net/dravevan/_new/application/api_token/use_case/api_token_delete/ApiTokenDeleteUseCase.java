/*
 * Contract for deleting several API tokens at once, reporting the outcome for each token.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface ApiTokenDeleteUseCase {

    Result<ApiTokenDeleteUseCaseResult> delete(@NonNull final ApiTokenDeleteCommand command);
}
