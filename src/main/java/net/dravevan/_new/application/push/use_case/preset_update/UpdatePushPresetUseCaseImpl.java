package net.dravevan._new.application.push.use_case.preset_update;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;
import net.dravevan.business.core.CoreApi;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.OperationRunningException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class UpdatePushPresetUseCaseImpl implements UpdatePushPresetUseCase {

    private static final Logger log = LoggerFactory.getLogger(UpdatePushPresetUseCaseImpl.class);

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public void updatePushPreset(@NonNull UpdatePushPresetCommand command) throws NotFoundException, OperationRunningException {
        log.debug("[updatePushPreset] update push preset command = '{}'", command);

        // Checked before any write, so a running preset is left unchanged.
        if (coreApi.getOpManagement().getPushOperationState(command.getPushPresetId()).equals(PushOperationState.RUNNING)) {
            throw new OperationRunningException("Cannot update push preset while it is running.");
        }

        final var pushPresetModel = new PushPresetModel();

        pushPresetModel.setIdentity(Identity.of(command.getPushPresetId()));
        pushPresetModel.setName(command.getName());
        pushPresetModel.setDescription(command.getDescription());
        pushPresetModel.setCommands(command.getCommands());
        pushPresetModel.setRequireEnableMode(command.getRequireEnableMode());
        pushPresetModel.setRequireConfigureMode(command.getRequireConfigureMode());
        pushPresetModel.setScheduleId(command.getScheduleId());
        pushPresetModel.setTrackDefaultSchedule(command.getTrackDefaultSchedule());

        // Null-safe unboxing of the optional flag. An explicit scheduleId takes precedence over
        // tracking the default.
        if (pushPresetModel.getTrackDefaultSchedule() != null
                && pushPresetModel.getTrackDefaultSchedule()
                && pushPresetModel.getScheduleId() == null) {
            // user wants to track default schedule without specifying a scheduleId - we just need to set it for them
            pushPresetModel.setScheduleId(pushPersistence.getDefaultScheduleId());
        }

        // Returned value is used as the schedule ID the preset had before this update, or null if
        // it had none.
        final var oldScheduleId = pushPersistence.update(pushPresetModel);

        // Runs after the update so the usage count no longer includes this preset; a schedule
        // still used by other presets is kept. Example: old 5, new 7, no other users: 5 is
        // removed, then 7 added.
        if (oldScheduleId != null // old schedule was set ...
                && !oldScheduleId.equals(pushPresetModel.getScheduleId()) // ... and we did not change this to the same ID
                && pushPersistence.countScheduleUsage(oldScheduleId) == 0 // and has no more push preset usages
        ) {
            // delete the old schedule
            internalPushService.removeScheduleByScheduleId(oldScheduleId);
        }

        // The schedule is added only when it changed or none existed, so an unchanged schedule is
        // never added twice.
        if (pushPresetModel.getScheduleId() != null) {
            // user has specified some scheduleId to set preset to run periodically

            if (oldScheduleId != null) {
                // we have to check if the old one is the same as the new one
                if (!oldScheduleId.equals(pushPresetModel.getScheduleId())) {
                    // ID is different, so add the new one
                    internalPushService.addScheduleByScheduleId(pushPresetModel.getScheduleId());
                }
            } else {
                // it was not set before - we need to add it now
                internalPushService.addScheduleByScheduleId(pushPresetModel.getScheduleId());
            }
        }

        log.info("Push preset with ID '{}' has been updated", pushPresetModel.getIdentity().getId());
    }
}
