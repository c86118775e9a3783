/*
 * Deletes credentials by handing the command's identities and principal to persistence. On success
 * it publishes a CredentialsRemovedEvent, only when some device credentials were affected, then
 * returns an empty success. On failure it returns a new failure carrying the persistence error.
 * Instances are built with the builder from the three collaborators.
 */
package net.dravevan._new.application.credentials.use_case.credentials_delete;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.adapter.persistence.response.DeleteCredentialsPersistenceResponse;
import net.dravevan._new.application.credentials.domain.event.CredentialsRemovedEvent;
import net.dravevan.common.lang.Result;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CredentialsDeleteUseCaseImpl implements CredentialsDeleteUseCase {

    @NonNull
    private final CredentialsPersistence credentialsPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    @Override
    public Result<?> delete(@NonNull final CredentialsDeleteCommand command) {

        // The command is logged through its own toString, which prints the identities and
        // principal.
        log.info("[delete] deleting credentials with command = '{}'", command);

        // persistence call for deletion
        final Result<DeleteCredentialsPersistenceResponse> deleteResult =
                credentialsPersistence.delete(command.getCredentialsIdentities(), command.getPrincipal());

        if (deleteResult.isSuccess()) {
            // CollectionUtils.isNotEmpty treats null and empty the same, so no event is published
            // when no device credentials were affected. The event carries the whole persistence
            // response.
            if (CollectionUtils.isNotEmpty(deleteResult.get().getAffectedDeviceCredentials())) {
                eventPublisher.publishEvent(new CredentialsRemovedEvent(deleteResult.get()));
            }
            log.debug("[delete] credentials successfully deleted");
            // Success holds Void.class as its value rather than any deleted data.
            return Result.success(Void.class);
        }

        // A new Result<?> is built from the persistence error, so callers get the same error
        // without the response type.
        final Result<?> result = Result.failure(deleteResult.error());
        log.debug("[delete] returning '{}'", result);
        return result;
    }
}
