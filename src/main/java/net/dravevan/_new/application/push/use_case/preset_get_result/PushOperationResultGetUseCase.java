package net.dravevan._new.application.push.use_case.preset_get_result;

import lombok.NonNull;

import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan.common.lang.Result;

/**
 * Returns the complete push preset for the command's identity, wrapped in a Result.
 */
public interface PushOperationResultGetUseCase {

    /**
     * Get push preset description.
     *
     * @param command command to be used when getting push preset results
     * @return push preset description
     */

    Result<PushPresetModel> getPushPresetResult(@NonNull PushOperationResultGetCommand command);
}
