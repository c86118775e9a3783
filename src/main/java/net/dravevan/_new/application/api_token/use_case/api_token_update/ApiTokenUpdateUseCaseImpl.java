/*
 * Updates an existing API token in three steps: load it by identity, change its description and
 * credential-access flag in place, and save it through persistence. After a successful save it
 * publishes an ApiTokenUpdatedEvent built from the saved model. Each step runs only if the
 * previous Result succeeded. Otherwise the error of the first failure is wrapped in a new failure
 * and returned. The builder requires both the persistence adapter and the event publisher.
 */
package net.dravevan._new.application.api_token.use_case.api_token_update;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public final class ApiTokenUpdateUseCaseImpl implements ApiTokenUpdateUseCase {

    @NonNull
    ApiTokenPersistence apiTokenPersistence;

    @NonNull
    ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> update(@NonNull ApiTokenUpdateCommand command) {

        log.debug("[update] update API token command = '{}'", command);

        Result<ApiTokenModel> modelResponse = this.apiTokenPersistence.findByIdentity(command.getIdentity());

        if (modelResponse.isSuccess()) {

            ApiTokenModel apiTokenModel = modelResponse.get();

            // Both values are always taken from the command, so a null description in the command
            // is passed to updateDescription as is.
            apiTokenModel.updateDescription(command.getDescription());
            apiTokenModel.setAllowedAccessToCredentials(command.isAllowAccessToCredentials());
            Result<ApiTokenModel> updateResult = this.apiTokenPersistence.update(apiTokenModel);

            if (updateResult.isSuccess()) {

                ApiTokenModel updatedModel = updateResult.get();

                // The event is built from the model that update returned, not from the command, so
                // it carries the values persistence reported back.
                eventPublisher.publishEvent(ApiTokenUpdatedEvent.builder()
                        .identity(updatedModel.getIdentity())
                        .description(updatedModel.getDescription())
                        .allowAccessToCredentials(updatedModel.isAllowAccessToCredentials())
                        .build());

                log.info("API token with identity '{}' has been updated", updatedModel.getIdentity());

                // Success carries no token data, only Void.class.
                return Result.success(Void.class);
            }

            Result<?> result = Result.failure(updateResult.error());

            log.info("API token has not been updated. '{}'", result);

            return result;
        }

        Result<?> result = Result.failure(modelResponse.error());

        log.info("API token has not been updated. '{}'", result);

        return result;
    }
}
