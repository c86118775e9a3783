/*
 * Deletes a sync preset unless an operation for it is registered as running. It then removes the
 * preset's schedule from the scheduler, if the preset had one, and publishes a
 * SyncPresetDeletedEvent with the preset ID.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_delete;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.OperationRunningException;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.event.SyncPresetDeletedEvent;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteUseCase;

@Slf4j
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class SyncPresetDeleteUseCaseImpl implements SyncPresetDeleteUseCase {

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
        var presetId = command.getSyncPresetId();

        // A preset ID found in the register means an operation for that preset is running.
        // Deletion is then refused with OperationRunningException before persistence or the
        // scheduler is touched.
        if (importOperationRegister.isRegistered(presetId)) {
            throw new OperationRunningException("Can not delete sync preset while it is running.");
        }

        // The schedule ID is read first, while the preset still exists. Unscheduling happens only
        // after the delete call returns, and only when a schedule ID was stored.
        final Optional<Long> optionalScheduleId = this.persistence.getScheduleId(presetId);
        this.persistence.delete(presetId);
        optionalScheduleId.ifPresent(nmsSyncScheduler::unschedule);

        // The event carries only the preset ID and comes after unscheduling, so it is not
        // published if the delete or the unschedule call throws.
        this.eventPublisher.publishEvent(new SyncPresetDeletedEvent(presetId));
        log.info("Sync preset with ID '{}' has been deleted", presetId);
    }

}
