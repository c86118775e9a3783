/*
 * Deletes a sync preset only when the operation register has nothing registered for its ID. The
 * steps run in a set order: read the preset's schedule ID, delete the preset, unschedule that ID
 * if there was one, then publish a deleted event. When an operation is registered, nothing is
 * changed and OperationRunningException is thrown.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_delete;

import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;
import net.dravevan._new.application.sync.use_case.event.SyncPresetDeletedEvent;
import net.dravevan.service.priv.impl.exception.OperationRunningException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class SyncPresetDeleteUseCaseImpl
        implements SyncPresetDeleteUseCase {

    private static final Logger log = LoggerFactory.getLogger(SyncPresetDeleteUseCaseImpl.class);

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final SyncOperationRegister importOperationRegister;

    @Override
    public void deletePreset(@NonNull final SyncPresetDeleteCommand command) throws OperationRunningException {

        log.debug("[deletePreset] delete sync preset command = '{}'", command);

        // Unboxes the Long; the command's @NonNull guarantees it is set.
        final long presetId = command.getSyncPresetId();

        if (!this.importOperationRegister.isRegistered(presetId)) {

            // Read before the delete, while the preset can still be looked up.
            Optional<Long> optionalScheduleId = this.persistence.getScheduleId(presetId);

            this.persistence.delete(presetId);

            // A preset without a schedule ID leaves nothing to unschedule.
            optionalScheduleId.ifPresent(this.nmsSyncScheduler::unschedule);

            // Published only after the preset and its schedule have been removed.
            this.eventPublisher.publishEvent(new SyncPresetDeletedEvent(presetId));

            log.info("Sync preset with ID '{}' has been deleted", presetId);

        } else {
            // There is a race condition between check for running operation and actual deleting of preset.
            // Could trigger deleting while sync is running.
            throw new OperationRunningException("Can not delete sync preset while it is running.");
        }
    }
}
