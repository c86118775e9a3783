/*
 * Runs the output-group device queries by passing each command unchanged to the persistence
 * adapter after logging it at trace level. Any exception the adapter throws is logged at warn
 * level with its stack trace and rethrown wrapped in GetUseCaseException. Callers therefore only
 * have to handle one checked failure type.
 */
package net.dravevan._new.application.push.use_case.preset_get_output_group_device;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.use_case.GetUseCaseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@ToString
public final class OutputGroupDeviceGetUseCaseImpl implements OutputGroupDeviceGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(OutputGroupDeviceGetUseCaseImpl.class);

    /**
     * Set once through the builder; build throws NullPointerException if it was never supplied.
     */
    @NonNull
    private final PushPersistence persistence;

    @Override
    public List<OutputGroupDeviceProjection> get(@NonNull OutputGroupDeviceGetCommand command)
        throws GetUseCaseException {

        log.trace("Getting output group device(s) using '{}'", command);

        try {

            return this.persistence.get(command);

        } catch (Exception e) {

            // The trailing exception has no matching placeholder, so SLF4J logs it as the stack
            // trace.
            log.warn("Failed to get output group device(s) using '{}'", command, e);

            throw new GetUseCaseException("Failed to get output group device(s)", e);
        }
    }

    @Override
    public long count(@NonNull OutputGroupDeviceCountCommand command)
        throws GetUseCaseException {

        log.trace("Counting output group device(s) using '{}'", command);

        try {

            return this.persistence.count(command);

        } catch (Exception e) {

            log.warn("Failed to count output group device(s) using '{}'", command, e);

            throw new GetUseCaseException("Failed to count output group device(s)", e);
        }
    }
}
