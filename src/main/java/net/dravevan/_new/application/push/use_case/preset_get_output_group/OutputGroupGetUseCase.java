package net.dravevan._new.application.push.use_case.preset_get_output_group;

import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;

/**
 * Read-only access to push output groups, returned as projections.
 */
public interface OutputGroupGetUseCase {

    /**
     * Get push output groups.
     *
     * @param command command to be used when getting push output group
     * @return push output groups or one output group
     */
    List<PushOutputGroupProjection> get(@NonNull OutputGroupGetCommand command) throws GetUseCaseException;

    /**
     * Counts output groups matching the command. Persistence failures surface as
     * GetUseCaseException.
     */
    long count(@NonNull OutputGroupCountCommand command) throws GetUseCaseException;

}
