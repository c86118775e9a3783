package net.dravevan._new.application.api_token.adapter.web.vaadin;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateCommand;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteCommand;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCaseResult;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListUseCase;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateCommand;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.DravevanUser;

import org.modelmapper.ModelMapper;

/**
 * Implementation of a generic API token management interface - create, delete, update, etc.
 *
 */
@Slf4j
@Builder
public final class ApiTokenEndpointImpl implements ApiTokenEndpoint {

    /**
     * Lombok checks these fields in the generated constructor, so build() throws
     * NullPointerException when any collaborator is left unset.
     */
    @NonNull
    private final ApiTokenCreateUseCase apiTokenCreateUseCase;
    @NonNull
    private final ApiTokenUpdateUseCase apiTokenUpdateUseCase;
    @NonNull
    private final ApiTokenDeleteUseCase apiTokenDeleteUseCase;
    @NonNull
    private final ApiTokenListUseCase apiTokenListUseCase;
    @NonNull
    private final ModelMapper modelMapper;

    /**
     * Used to create an API token in Dravevan
     *
     * @param apiTokenCreateCommand A command used to create an API token
     * @return The result of API token creation, success is an Identity, failure is an object containing a failure enum
     */
    @Override
    public Result<Identity> create(@NonNull final ApiTokenCreateCommand apiTokenCreateCommand, @NonNull final DravevanUser dravevanUser) {
        // Actions that change tokens are logged at info with the user's name and address. List and
        // count log the same details at debug only.
        log.info("User '{}' - '{}' is creating API token", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        // The use case result, failure included, reaches the caller unchanged. Delete and update
        // pass their results through the same way.
        return apiTokenCreateUseCase.create(apiTokenCreateCommand);
    }

    /**
     * Tries to delete a single API token / a list of API tokens
     *
     * @param apiTokenDeleteCommand A command used to delete API tokens
     * @return The result of deleting API tokens
     */
    @Override
    public Result<ApiTokenDeleteUseCaseResult> delete(@NonNull final ApiTokenDeleteCommand apiTokenDeleteCommand, @NonNull final DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is deleting API tokens", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return apiTokenDeleteUseCase.delete(apiTokenDeleteCommand);
    }

    /**
     * Used to update an API token in Dravevan
     *
     * @param apiTokenUpdateCommand A command used to update an API token
     * @return The result of API token update
     */
    @Override
    public Result<?> update(@NonNull ApiTokenUpdateCommand apiTokenUpdateCommand, @NonNull DravevanUser dravevanUser) {
        log.info("User '{}' - '{}' is updating API token'", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        return apiTokenUpdateUseCase.update(apiTokenUpdateCommand);
    }

    /**
     * Used to list API tokens by a given command
     *
     * @param apiTokenListCommand A command used to list API tokens
     * @return The list of API tokens on success, empty list on failure
     */
    @Override
    public List<ApiTokenDto> list(@NonNull final ApiTokenListCommand apiTokenListCommand, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching API tokens", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());

        // A failed lookup yields an empty list, so callers cannot tell a failure from having no
        // tokens. Each model is converted by the shared mapper, so the DTO fields depend on how
        // that mapper is configured.
        return apiTokenListUseCase.list(apiTokenListCommand)
                .fold(
                        success -> success.getList().stream()
                                .map(apiTokenModel -> modelMapper.map(apiTokenModel, ApiTokenDto.class))
                                .collect(Collectors.toList()),
                        failure -> Collections.emptyList());
    }

    /**
     * Used to get the total count of the API tokens matching a given command
     *
     * @param apiTokenListCommand A command used to list API tokens
     * @return Long number of API tokens, 0 on failure
     */
    @Override
    public Long count(@NonNull ApiTokenListCommand apiTokenListCommand, @NonNull final DravevanUser dravevanUser) {
        log.debug("User '{}' - '{}' is fetching API tokens total count", dravevanUser.getUsername(), dravevanUser.getUserOrigin().getMostValuableIpAddress());
        // A failed count returns 0, which matches the empty list that list returns on failure.
        // Paging that combines both calls stays consistent, but a failure still looks the same as
        // having no tokens.
        return apiTokenListUseCase.count(apiTokenListCommand).fold(
                success -> success,
                failure -> 0L);
    }
}
