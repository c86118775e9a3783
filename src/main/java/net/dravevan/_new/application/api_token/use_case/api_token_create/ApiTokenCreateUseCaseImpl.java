/*
 * Creates an API token in three steps: it generates the token through the token module, stores it
 * with a fresh random identity, and then announces it. If generation throws or the save fails, the
 * call returns a failure result early and publishes no event. Only after a successful save is an
 * ApiTokenCreatedEvent published with the stored identity, which is also the success value.
 */
package net.dravevan._new.application.api_token.use_case.api_token_create;

import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.TokenModuleErrorCodes;
import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.token.Token;
import software.pritanor.token.TokenException;
import software.pritanor.token.TokenModule;

@Builder
public final class ApiTokenCreateUseCaseImpl implements ApiTokenCreateUseCase {

    private static final Logger log = LoggerFactory.getLogger(ApiTokenCreateUseCaseImpl.class);

    /**
     * The builder's build() throws NullPointerException if any of the three collaborators is left
     * unset.
     */
    @NonNull
    private final TokenModule tokenModule;
    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Identity> create(@NonNull final ApiTokenCreateCommand command) {
        log.debug("[create] create API token command = '{}'", command);

        Token token;
        try {
            token = tokenModule.getTokenFactory().generateToken();
        } catch (TokenException e) {
            // The exception message becomes the error text under the API_TOKEN_NOT_GENERATED code,
            // and nothing is persisted.
            final Result<Identity> result = Result.failure(Error.error(TokenModuleErrorCodes.API_TOKEN_NOT_GENERATED, e.getMessage()));
            log.info("API token has not been created. '{}'", result);
            return result;
        }

        final ApiTokenModel apiTokenModel = new ApiTokenModel();
        apiTokenModel.setIdentity(Identity.of(UUID.randomUUID().toString()));
        apiTokenModel.setToken(token.getRawToken());
        apiTokenModel.setSecret(token.getSecret());
        apiTokenModel.updateDescription(command.getDescription());
        apiTokenModel.setAllowedAccessToCredentials(command.isAllowAccessToCredentials());

        Result<ApiTokenModel> saveResult = apiTokenPersistence.save(apiTokenModel);
        if (!saveResult.isSuccess()) {
            // The persistence error is passed through unchanged, retyped as a Result of Identity.
            final Result<Identity> result = Result.failure(saveResult.error());
            log.info("API token has not been created. '{}'", result);
            return result;
        }

        // This takes the identity from the saved model rather than the one assigned above, so the
        // event and the caller both see what persistence returned.
        Identity identity = saveResult.get().getIdentity();
        eventPublisher.publishEvent(new ApiTokenCreatedEvent(identity));

        final Result<Identity> result = Result.success(identity);
        log.info("API token with ID '{}' has been created", identity.getId());
        return result;
    }

}
