/*
 * Builds a push preset from a create command, stores it, and registers its schedule with the push
 * service. Each command field is copied onto a new model. When the command asks to track the
 * default schedule but names no schedule, the stored default schedule id is used instead. The
 * model is then saved, and the saved copy supplies both the schedule to register and the returned
 * id, so save must run before addScheduleByScheduleId.
 */
package net.dravevan._new.application.push.use_case.preset_create;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan.system.service.impl.InternalPushService;
import net.dravevan.common.exception.NotFoundException;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public final class CreatePushPresetUseCaseImpl implements CreatePushPresetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final InternalPushService internalPushService;

    @Override
    public long createPushPreset(@NonNull final CreatePushPresetCommand command) throws NotFoundException {

        log.debug("[createPushPreset] create push preset with command = '{}'", command);

        PushPresetModel pushPresetModel = new PushPresetModel();

        pushPresetModel.setName(command.getName());
        pushPresetModel.setDescription(command.getDescription());
        pushPresetModel.setCommands(command.getCommands());
        pushPresetModel.setRequireEnableMode(command.getRequireEnableMode());
        pushPresetModel.setRequireConfigureMode(command.getRequireConfigureMode());
        pushPresetModel.setScheduleId(command.getScheduleId());
        pushPresetModel.setTrackDefaultSchedule(command.getTrackDefaultSchedule());

        // A null trackDefaultSchedule counts as false, and a scheduleId given in the command
        // always takes precedence over the default schedule.
        if (pushPresetModel.getTrackDefaultSchedule() != null && pushPresetModel.getTrackDefaultSchedule()
                && pushPresetModel.getScheduleId() == null) {
            pushPresetModel.setScheduleId(this.pushPersistence.getDefaultScheduleId());
        }

        pushPresetModel.setIdentity(Identity.of(UUID.randomUUID().toString()));
        pushPresetModel.changeStartTime(-1L);
        pushPresetModel.setRegular(true);

        // The local variable is reassigned because the returned model, not the one built above,
        // supplies the schedule id and the identity used below.
        pushPresetModel = this.pushPersistence.save(pushPresetModel);

        // A preset with no schedule id is still stored but is never registered with the push
        // service.
        if (pushPresetModel.getScheduleId() != null) {
            this.internalPushService.addScheduleByScheduleId(pushPresetModel.getScheduleId());
        }

        log.info("Push preset with ID '{}' has been created", pushPresetModel.getIdentity().getId());

        return pushPresetModel.getIdentity().getId();
    }
}
