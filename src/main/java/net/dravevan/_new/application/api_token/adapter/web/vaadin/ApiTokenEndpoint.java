package net.dravevan._new.application.api_token.adapter.web.vaadin;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateCommand;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteCommand;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCaseResult;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateCommand;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.DravevanUser;

/**
 * Generic API token management interface - create, delete, update, list, etc.
 *
 */
public interface ApiTokenEndpoint {

    /**
     * Used to create an API token in Dravevan
     *
     * @param apiTokenCreateCommand A command used to create an API token
     * @return The result of API token creation, success is an Identity, failure is an object containing a failure enum
     */
    Result<Identity> create(@NonNull ApiTokenCreateCommand apiTokenCreateCommand, @NonNull DravevanUser dravevanUser);

    /**
     * Tries to delete a single API token / a list of API tokens
     *
     * @param apiTokenDeleteCommand A command used to delete API tokens
     * @return The result of deleting API tokens
     */
    Result<ApiTokenDeleteUseCaseResult> delete(@NonNull ApiTokenDeleteCommand apiTokenDeleteCommand, @NonNull DravevanUser dravevanUser);

    /**
     * Used to update an API token in Dravevan
     *
     * @param apiTokenUpdateCommand A command used to update an API token
     * @return The result of API token update
     */
    Result<?> update(@NonNull ApiTokenUpdateCommand apiTokenUpdateCommand, @NonNull DravevanUser dravevanUser);

    /**
     * Used to list API tokens by a given command
     *
     * @param apiTokenListCommand A command used to list API tokens
     * @return The list of API tokens on success, empty list on failure
     */
    List<ApiTokenDto> list(@NonNull ApiTokenListCommand apiTokenListCommand, @NonNull DravevanUser dravevanUser);

    /**
     * Used to get the total count of the API tokens matching a given command
     *
     * @param apiTokenListCommand A command used to list API tokens
     * @return Long number of API tokens, 0 on failure
     */
    Long count(@NonNull ApiTokenListCommand apiTokenListCommand, @NonNull DravevanUser dravevanUser);
}
