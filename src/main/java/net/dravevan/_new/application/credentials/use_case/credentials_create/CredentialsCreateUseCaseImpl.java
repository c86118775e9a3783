/*
 * Creates credentials in five steps. It validates the command with a validator chosen by the
 * credentials type, copies the command into a new model, saves the model, publishes a creation
 * event and returns the saved model's identity. A validation or save failure comes back as a
 * failed result that carries the underlying error, and in that case no event is published.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.domain.event.CredentialsCreatedEvent;
import net.dravevan._new.application.credentials.use_case.credentials_create.validation.CredentialsCreateCommandValidatorFactory;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class CredentialsCreateUseCaseImpl implements CredentialsCreateUseCase {

    @NonNull
    private final CredentialsCreateCommandValidatorFactory commandValidatorFactory;
    @NonNull
    private final CredentialsPersistence credentialsPersistence;
    @NonNull
    private final DiscoveryBackupService discoveryBackupService;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Identity> create(@NonNull CredentialsCreateCommand command) {
        // The whole command is logged at debug level, so its toString decides what reaches the
        // log.
        log.debug("[create] creating credentials with command = '{}'", command);

        // validate
        Result<CredentialsCreateCommand> commandValidationResult = commandValidatorFactory.getValidator(command.getType()).validate(command);
        // The failure is rewrapped because the validator's result is typed to the command and not
        // to Identity; nothing is saved on this path.
        if (!commandValidationResult.isSuccess()) {
            return Result.failure(commandValidationResult.error());
        }

        final CredentialsModel model = new CredentialsModel();

        model.setType(command.getType());
        model.setUsername(command.getUsername());
        model.setPassword(command.getPassword());
        model.setSshKey(command.getSshKey());
        model.changeDescription(command.getDescription());

        // High security can only be switched on here; a false flag leaves the model as
        // constructed.
        if (command.getHighSecurityMode()) {
            model.enableHighSecurityMode();
        }

        Result<CredentialsModel> saveResult = credentialsPersistence.save(model);

        if (!saveResult.isSuccess()) {
            final Result<Identity> result = Result.failure(saveResult.error());
            log.debug("[create] returning '{}'", result);
            return result;
        }

        // dispatch internal event that the credentials were created
        eventPublisher.publishEvent(new CredentialsCreatedEvent());

        // The identity comes from the model returned by persistence, not from the one built above.
        final Result<Identity> result = Result.success(saveResult.get().getIdentity());
        log.debug("[create] returning '{}'", result);
        return result;
    }
}
