/*
 * Switches a stored record into high security mode. It loads the model by the command's identity,
 * asks the model to enable the mode, and persists the model only when the model reports a change.
 * After that update it publishes an application event. The public method chains the lookup and the
 * switch with Result.flatMap, and the private overload chains the update and the event the same
 * way. Both collaborators are required and null-checked at construction.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordEnabledHighSecurityEvent;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CliModeChangePasswordEnableHighSecurityModeModeUseCaseImpl implements CliModeChangePasswordEnableHighSecurityModeUseCase {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordEnableHighSecurityModeModeUseCaseImpl.class);

    @NonNull
    private final CliModeChangePasswordPersistence cliModeChangePasswordPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> enableHighSecurityMode(@NonNull final CliModeChangePasswordEnableHighSecurityCommand command) {
        log.debug("[enableHighSecurityMode] enabling high security mode for cli mode change password with command = '{}'", command);

        Result<CliModeChangePasswordModel> result = cliModeChangePasswordPersistence.findByIdentity(command.getIdentity())
                .flatMap(this::enableHighSecurityMode);

        log.debug("[enableHighSecurityMode] returning '{}'", result);
        return result;
    }

    private Result<CliModeChangePasswordModel> enableHighSecurityMode(final CliModeChangePasswordModel model) {
        if (model.enableHighSecurityMode()) {
            log.debug("[enableHighSecurityMode] high security mode enabled");
            // The event is published only after the update succeeds, so it does not go out when the
            // update returns a failure. It carries the record id and the password read after the switch.
            return cliModeChangePasswordPersistence.update(model).flatMap(updated -> {
                // The event's id and password come from the in-memory model, not from the updated
                // instance that the adapter returned.
                eventPublisher.publishEvent(new CliModeChangePasswordEnabledHighSecurityEvent(model.getIdentity().getId(), model.getPassword()));
                return Result.success(updated);
            });
        }
        // This line is reached when the model answers false. Nothing is written and no event goes
        // out, yet the model still comes back as a success, so a caller cannot tell this case from
        // a real switch by the Result alone.
        return Result.success(model);
    }

}
