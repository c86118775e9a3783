/*
 * Deletes a push preset only when the core operation management does not report it as running, and
 * then cleans up its schedule. The running check comes before the persistence delete, so a refused
 * call leaves the preset and its schedule untouched. After the delete, the schedule id returned by
 * persistence is checked against the remaining usage count, and the internal push service removes
 * it only when the count is zero. The instance is built through the package-level constructor or
 * the builder, and every dependency must be non-null.
 */
package net.dravevan._new.application.push.use_case.preset_delete;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.system.service.impl.InternalPushService;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class RemovePushPresetUseCaseImpl implements RemovePushPresetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public void removePreset(@NonNull final RemovePushPresetCommand command) throws OperationRunningException, NotFoundException {

        log.debug("[removePreset] removing push preset command = '{}'", command);

        // The id is read once and used both for the state lookup and for the delete.
        final long presetId = command.getPushPresetId();

        // do not delete a running push operation
        if (coreApi.getOpManagement().getPushOperationState(presetId).equals(PushOperationState.RUNNING)) {
            throw new OperationRunningException("Cannot remove push preset while it is running.");
        }

        // A null result means there is no schedule to clean up, and the null check below skips the
        // usage count.
        final Long deletedPresetScheduleId = this.pushPersistence.delete(presetId);

        // remove the schedule of the deleted preset once nothing else uses it
        if (deletedPresetScheduleId != null && 0 == this.pushPersistence.countScheduleUsage(deletedPresetScheduleId)) {
            this.internalPushService.removeScheduleByScheduleId(deletedPresetScheduleId);
        }
    }
}
