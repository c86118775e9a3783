package net.dravevan._new.application.push.use_case.preset_get.run_statistics;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan.data.repository.job.push.preset.PushPresetRunStatisticsModel;

/**
 * Reads the stored run statistics of one push preset. Throws NotFoundException when the preset id
 * has no stored record.
 */
public interface GetPushPresetRunStatisticsUseCase {

    /**
     * @param command command to be used when getting push preset from persistence
     * @return run statistics for one push preset
     */
    PushPresetRunStatisticsModel get(@NonNull GetPushPresetRunStatisticsCommand command) throws NotFoundException;
}
