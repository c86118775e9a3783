/*
 * Changes the description of one stored entry. It looks the entry up by the command's identity,
 * changes the description on the returned model, and writes that model back through the
 * persistence port. Only when the write succeeds does it publish an updated-description event.
 * Both dependencies are @NonNull, so building without either throws NullPointerException. Failures
 * come back as Result values rather than exceptions.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_update;

import static net.dravevan.common.lang.Error.error;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordUpdatedDescriptionEvent;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class CliModeChangePasswordUpdateDescriptionUseCaseImpl implements CliModeChangePasswordUpdateDescriptionUseCase {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordUpdateDescriptionUseCaseImpl.class);

    @NonNull
    private final CliModeChangePasswordPersistence cliModeChangePasswordPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> updateDescription(@NonNull CliModeChangePasswordUpdateDescriptionCommand command) {

        log.debug("[updateDescription] updating description with command = '{}'", command);

        // The identity alone selects the entry; the command's description is not used until this
        // lookup succeeds.
        final Result<CliModeChangePasswordModel> modelResponse = cliModeChangePasswordPersistence.findByIdentity(command.getIdentity());

        if (modelResponse.isSuccess()) {

            // The change is made on the model from the lookup, and that model is what update
            // writes, so nothing is persisted when the lookup fails.
            modelResponse.get().changeDescription(command.getDescription());
            final Result<CliModeChangePasswordModel> updateResult = cliModeChangePasswordPersistence.update(modelResponse.get());

            if (updateResult.isSuccess()) {

                log.debug("[updateDescription] description updated");

                // The event takes the password and description from the update result, not from
                // the command, and is published only after a successful write.
                eventPublisher.publishEvent(new CliModeChangePasswordUpdatedDescriptionEvent(updateResult.get().getPassword(), updateResult.get().getDescription()));

                // Success carries Void.class, so callers can only test the outcome; there is no
                // data to read.
                return Result.success(Void.class);
            }

            // A failed write passes the persistence error through unchanged.
            final Result<?> result = Result.failure(updateResult.error());
            log.debug("[updateDescription] returning '{}'", result);
            return result;
        }

        // Any failed lookup, whatever error it held, is reported as entity not found.
        final Result<?> result = Result.failure(error(DataErrorCodes.ENTITY_NOT_FOUND, DataMessages.CLI_MODE_CHANGE_PASSWORD_NOT_FOUND.toString()));
        log.debug("[updateDescription] returning '{}'", result);

        return result;
    }
}
