/*
 * Turns on high security mode for stored credentials. The record is loaded by identity, then the
 * model is asked to enable the mode. Only when the model reports a change is it saved and a
 * CredentialsUpdatedEvent published. When it reports no change, the loaded model is returned as a
 * success with no write and no event.
 */
package net.dravevan._new.application.credentials.use_case.credentials_secured;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.domain.event.CredentialsUpdatedEvent;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class CredentialsEnableHighSecurityModeUseCaseImpl implements CredentialsEnableHighSecurityModeUseCase {

    @NonNull
    private final CredentialsPersistence credentialsPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> updateCredentialsHighSecurityMode(@NonNull CredentialsEnableHighSecurityCommand command) {
        log.debug("[updateCredentialsHighSecurityMode] enabling high security mode for credentials with command = '{}'", command);

        // The lookup and the enabling step are chained with flatMap on the persistence Result.
        var result = credentialsPersistence
                .findByIdentity(command.getIdentity())
                .flatMap(this::enableHighSecurityMode);

        log.debug("[updateCredentialsHighSecurityMode] returning '{}'", result);
        return result;
    }

    private Result<CredentialsModel> enableHighSecurityMode(CredentialsModel credentialsModel) {
        // The model's boolean return decides whether anything needs persisting.
        if (credentialsModel.enableHighSecurityMode()) {
            log.debug("[enableHighSecurityMode] high security mode enabled");

            return credentialsPersistence.update(credentialsModel)
                    .flatMap(model -> {
                        // The event carries the saved model's identity id and a true flag, and is
                        // sent only after update has returned its Result.
                        eventPublisher.publishEvent(new CredentialsUpdatedEvent(model.getIdentity().getId(), true));
                        return Result.success(model);
                    });
        }

        return Result.success(credentialsModel);
    }
}
