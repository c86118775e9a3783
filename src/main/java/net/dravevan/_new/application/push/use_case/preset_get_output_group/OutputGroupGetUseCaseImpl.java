/*
 * Reads push output groups, or counts them, through persistence and wraps any exception from
 * either call in a GetUseCaseException. Each method logs the command at debug level and returns
 * the persistence result unchanged on success. On failure it logs at warn level with the cause
 * before rethrowing.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class OutputGroupGetUseCaseImpl implements OutputGroupGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(OutputGroupGetUseCaseImpl.class);

    @NonNull
    private final PushPersistence persistence;

    @Override
    public List<PushOutputGroupProjection> get(@NonNull final OutputGroupGetCommand command) throws GetUseCaseException {
        log.debug("[get] output group get command = '{}'", command);
        try {
            List<PushOutputGroupProjection> outputGroups = persistence.get(command);
            log.debug("[get] '{}'", outputGroups);
            return outputGroups;
        } catch (Exception e) {
            log.warn("Failed to get output group(s) using '{}'", command, e);
            throw new GetUseCaseException("Failed to get output group(s)", e);
        }
    }

    @Override
    public long count(@NonNull final OutputGroupCountCommand command) throws GetUseCaseException {
        log.debug("[count] output group count command '{}'", command);
        try {
            long count = persistence.count(command);
            log.debug("[count] '{}'", count);
            return count;
        } catch (Exception e) {
            // Same wrapping as in get, with a message that names the count operation.
            log.warn("Failed to count output group(s) using '{}'", command, e);
            throw new GetUseCaseException("Failed to count output group(s)", e);
        }
    }
}
