package net.dravevan._new.application.api_token.use_case.api_token_list;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan.common.lang.Result;

/**
 * Both methods take the same command type, so one page from list and the total from count can be
 * fetched for the same filter.
 */
public interface ApiTokenListUseCase {

    /**
     * Returns a Result object with a Page object inside, containing a List of found API tokens.
     *
     * @param command ApiToken search parameters
     * @return Result of API Token find command
     */
    Result<Page<ApiTokenModel>> list(@NonNull ApiTokenListCommand command);

    /**
     * Get count of API tokens which are matching given parameters inside a given command.
     *
     * @param command query parameters
     * @return Wrapped count
     */
    Result<Long> count(@NonNull ApiTokenListCommand command);
}
