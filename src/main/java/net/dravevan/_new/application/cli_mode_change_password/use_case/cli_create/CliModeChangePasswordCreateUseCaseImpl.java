/*
 * Builds a new model from the command's password, description and high-security flag, and saves it
 * through the persistence port. On success it publishes a created event and returns the identity
 * of the saved model. A failed save returns the persistence error as a failure and publishes
 * nothing. Lombok's builder rejects null for either collaborator.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordCreatedEvent;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

/**
 * CLI mode change password create use case implementation. This executes everything
 * concerning creating a CLI mode change password.
 */
@Slf4j
@Builder
public final class CliModeChangePasswordCreateUseCaseImpl implements CliModeChangePasswordCreateUseCase {

    @NonNull
    private final CliModeChangePasswordPersistence persistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Identity> create(@NonNull CliModeChangePasswordCreateCommand command) {

        log.debug("[create] creating cli mode change password with command = '{}'", command);

        CliModeChangePasswordModel model = new CliModeChangePasswordModel();
        model.setPassword(command.getPassword());
        model.changeDescription(command.getDescription());

        // High-security mode is only switched on here; when the flag is false the new model is
        // left as constructed.
        if (command.getHighSecurityMode()) {
            model.enableHighSecurityMode();
        }

        Result<CliModeChangePasswordModel> saved = persistence.save(model);

        // Returns before publishing, so a failed save never produces a created event.
        if (!saved.isSuccess()) {
            Result<Identity> result = Result.failure(saved.error());

            log.debug("[create] returning '{}'", result);
            return result;
        }

        // Published only after a successful save, so listeners never see an event for a record
        // that failed to persist.
        eventPublisher.publishEvent(new CliModeChangePasswordCreatedEvent());

        // The identity is read from the model that persistence returned, not from the one built
        // above.
        Result<Identity> result = Result.success(saved.get().getIdentity());

        log.debug("[create] returning '{}'", result);
        return result;

    }
}
