/*
 * Fetches the complete push preset for the command's identity from persistence and returns that
 * Result unchanged, logging the command and the result at debug level.
 */
package net.dravevan._new.application.push.use_case.preset_get_result;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class PushOperationResultGetUseCaseImpl implements PushOperationResultGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(PushOperationResultGetUseCaseImpl.class);

    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public Result<PushPresetModel> getPushPresetResult(@NonNull final PushOperationResultGetCommand command) {
        log.debug("[getPushPresetResult] push preset command = '{}'", command);

        // Nothing here checks for an empty or failed lookup; whatever state the persistence Result
        // carries reaches the caller as is.
        Result<PushPresetModel> pushPresetModel = pushPersistence.getCompletePushPreset(command.getIdentity());

        log.debug("[getPushPresetResult] returning push preset model '{}'", pushPresetModel);

        return pushPresetModel;
    }
}
