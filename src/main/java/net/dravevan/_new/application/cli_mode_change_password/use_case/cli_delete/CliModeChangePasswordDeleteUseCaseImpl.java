/*
 * Passes the command's identities and principal to the persistence delete. On success it publishes
 * a deleted event carrying the response, but only when that response lists at least one affected
 * record. Success returns Result.success(Void.class) with no useful payload. A failure returns the
 * persistence error and publishes nothing.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.DeleteCliModeChangePasswordResponse;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordDeletedEvent;
import net.dravevan.common.lang.Result;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class CliModeChangePasswordDeleteUseCaseImpl implements CliModeChangePasswordDeleteUseCase {

    @NonNull
    private final CliModeChangePasswordPersistence persistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<?> delete(@NonNull CliModeChangePasswordDeleteCommand command) {
        log.info("[delete] deleting cli mode change passwords with command = '{}'", command);

        Result<DeleteCliModeChangePasswordResponse> deleteResponse = persistence.delete(command.getIdentities(), command.getPrincipal());

        if (deleteResponse.isSuccess()) {
            // CollectionUtils.isNotEmpty treats null and empty alike, so a delete that matched
            // nothing, for example an unknown identity, still succeeds but publishes no event.
            if (CollectionUtils.isNotEmpty(deleteResponse.get().getAffectedCliModeChangePasswords())) {
                eventPublisher.publishEvent(new CliModeChangePasswordDeletedEvent(deleteResponse.get()));
            }

            log.debug("[delete] cli mode change passwords successfully deleted");
            // Void.class stands in as the success value, so callers can rely only on isSuccess,
            // not on the payload.
            return Result.success(Void.class);

        } else {
            Result<?> result = Result.failure(deleteResponse.error());
            log.debug("[delete] returning '{}'", result);
            return result;
        }
    }
}
