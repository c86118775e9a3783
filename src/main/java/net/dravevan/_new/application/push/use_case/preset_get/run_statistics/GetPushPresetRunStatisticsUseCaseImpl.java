/*
 * Loads the stored run statistics for one push preset and overlays the live push operation state
 * from the core API before returning them. Persistence is read first because the loaded model's
 * own id, not anything else from the command, keys the live-state lookup.
 */
package net.dravevan._new.application.push.use_case.preset_get.run_statistics;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.data.repository.job.push.preset.PushPresetRunStatisticsModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class GetPushPresetRunStatisticsUseCaseImpl implements GetPushPresetRunStatisticsUseCase {

    private static final Logger log = LoggerFactory.getLogger(GetPushPresetRunStatisticsUseCaseImpl.class);

    @NonNull
    private final PushPersistence pushPersistence;

    @NonNull
    private final CoreApi coreApi;

    @Override
    public PushPresetRunStatisticsModel get(@NonNull final GetPushPresetRunStatisticsCommand command) throws NotFoundException {
        log.debug("[get] get push preset run statistics command = '{}'", command);

        // An empty result from persistence becomes a NotFoundException, so callers never receive
        // null from this method.
        PushPresetRunStatisticsModel pushPresetRunStatisticsModel = pushPersistence.getPushPresetRunStatistics(command.getPushPresetId())
                .orElseThrow(() -> new NotFoundException("Push preset not found"));

        // Mutates the loaded model in place, so the returned object mixes persisted values with
        // the current operation state.
        pushPresetRunStatisticsModel.updatePushState(coreApi.getOpManagement().getPushOperationState(pushPresetRunStatisticsModel.getId()));

        log.debug("[get] '{}'", pushPresetRunStatisticsModel);

        return pushPresetRunStatisticsModel;
    }
}
