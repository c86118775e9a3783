/*
 * Deletes each requested API token independently, sorting identities into successes and failures
 * instead of stopping at the first error. The call always returns a success result, so per-token
 * errors appear only in the unsuccessfulRemovals map of the payload. A deletion event is published
 * only when at least one token was removed, and it receives the same list and map objects as the
 * returned result.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.api_token.adapter.persistence.ApiTokenPersistence;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class ApiTokenDeleteUseCaseImpl implements ApiTokenDeleteUseCase {

    private static final Logger log = LoggerFactory.getLogger(ApiTokenDeleteUseCaseImpl.class);

    @NonNull
    private final ApiTokenPersistence apiTokenPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<ApiTokenDeleteUseCaseResult> delete(@NonNull final ApiTokenDeleteCommand command) {
        log.debug("[delete] delete API token(s) command = '{}'", command);

        final List<Identity> successfulRemovals = new ArrayList<>();
        // The map keeps insertion order, so failures appear in the order in which the command's
        // set is iterated.
        final Map<Identity, Error> unsuccessfulRemovals = new LinkedHashMap<>();

        for (Identity identity : command.getIdentities()) {
            // fold is used only for its side effects: the success branch appends the identity and
            // the failure branch records its error, and both return a boolean that is discarded.
            apiTokenPersistence.delete(identity).fold(successfulRemovals::add, f -> {
                unsuccessfulRemovals.put(identity, f.error());
                return f.isSuccess();
            });
        }

        // An empty command, or one in which every delete failed, publishes no event.
        if (CollectionUtils.isNotEmpty(successfulRemovals)) {
            eventPublisher.publishEvent(ApiTokenDeletedEvent.builder()
                    .successfulRemovals(successfulRemovals)
                    .unsuccessfulRemovals(unsuccessfulRemovals)
                    .build());
        }

        final Result<ApiTokenDeleteUseCaseResult> result = Result.success(ApiTokenDeleteUseCaseResult.builder()
                .successfulRemovals(successfulRemovals)
                .unsuccessfulRemovals(unsuccessfulRemovals)
                .build());

        log.debug("API token(s) delete result = '{}'", result);
        return result;
    }
}
