/*
 * Answers an output-group device-target analysis by passing the command's output group id to
 * PushPersistence.analyse and returning its result unchanged. It logs both the command and the
 * result at debug level.
 */
package net.dravevan._new.application.push.use_case.device_analyse_target;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.exception.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
final public class AnalyseOutputGroupPossibleDeviceTargetsUseCaseImpl implements AnalyseOutputGroupPossibleDeviceTargetsUseCase {

    private static final Logger log = LoggerFactory.getLogger(AnalyseOutputGroupPossibleDeviceTargetsUseCaseImpl.class);

    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public OutputGroupPossibleDeviceTargetsAnalyse analyse(@NonNull AnalyseOutputGroupPossibleDeviceTargetsCommand command) throws NotFoundException {
        log.debug("[analyse] getting analysis with command = '{}'", command);

        // A NotFoundException from the persistence call propagates to the caller, and the second
        // debug line is then skipped.
        var ogda = pushPersistence.analyse(command.getOutputGroupId());

        log.debug("[analyse] '{}'", ogda);

        return ogda;
    }
}
