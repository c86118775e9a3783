/*
 * Looks up credentials by identity, changes their description on the loaded model and saves it
 * back through the persistence adapter. A CredentialsUpdatedEvent goes out only after the save
 * succeeds, so listeners never see an update that was not stored. A lookup failure becomes a
 * not-found error, and a save failure is passed on with the adapter's own error.
 */
package net.dravevan._new.application.credentials.use_case.credentials_update;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.domain.event.CredentialsUpdatedEvent;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CredentialsDescriptionUpdateUseCaseImpl implements CredentialsDescriptionUpdateUseCase {

    @NonNull private final CredentialsPersistence credentialsPersistence;
    @NonNull private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> updateDescription(@NonNull CredentialsDescriptionUpdateCommand command) {
        log.debug("[updateDescription] updating description with command = '{}'", command);

        // Any unsuccessful lookup is mapped below to ENTITY_NOT_FOUND, so the lookup's own error
        // is dropped.
        Result<CredentialsModel> modelResponse = this.credentialsPersistence.findByIdentity(command.getIdentity());

        if (modelResponse.isSuccess()) {
            // The change is made on the model returned by the lookup, and that same instance is
            // then handed to update.
            modelResponse.get().changeDescription(command.getDescription());

            var updateResult = credentialsPersistence.update(modelResponse.get());

            if (updateResult.isSuccess()) {
                // The event carries the id from the model's identity, not from the command, and is
                // published only on this success path.
                eventPublisher.publishEvent(new CredentialsUpdatedEvent(modelResponse.get().getIdentity().getId(), false));

                log.debug("[updateDescription] description updated");
                return Result.success(Void.class);
            } else {
                var result = Result.failure(updateResult.error());
                log.debug("[updateDescription] returning '{}'", result);
                return result;
            }
        } else {
            var result = Result.failure(net.dravevan.common.lang.Error.error(DataErrorCodes.ENTITY_NOT_FOUND,
                    DataMessages.CREDENTIALS_NOT_FOUND.toString()));
            log.debug("[updateDescription] returning '{}'", result);
            return result;
        }
    }

}
