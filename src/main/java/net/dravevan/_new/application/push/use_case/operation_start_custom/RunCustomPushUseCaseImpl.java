/*
 * Runs a one-off push with custom commands and targets. It first saves an ad-hoc push preset, then
 * asks the core adapter to start an operation for that preset's id. The save must come first,
 * because the operation is started by the id of the stored model. createModel fills the preset: a
 * random UUID as both identity and name, the current time as start time, marked not regular, no
 * schedule, and the commands joined into one string. Advanced settings are built only when the
 * command supplies them. The adapter's Result is returned unchanged, success or failure.
 */
package net.dravevan._new.application.push.use_case.operation_start_custom;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.infrastructure.core_3.CoreAdapter;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

@Slf4j
@Builder
public final class RunCustomPushUseCaseImpl implements RunCustomPushUseCase {

    @NonNull
    private final CoreAdapter coreAdapter;
    @NonNull
    private final PushPersistence persistence;

    @Override
    public Result<PushOperation> runCustomPush(@NonNull RunCustomPushCommand command, @NonNull ExecutorInfo executorInfo) {
        log.debug("[runCustomPush] running push, command ='{}'", command);

        PushPresetModel pushPresetModel = createModel(command);
        // Reassigned because the saved model returned by persistence supplies the id passed to the
        // core adapter.
        pushPresetModel = persistence.save(pushPresetModel);

        // Only the device UUIDs go to the adapter here; the tag targets reach the saved preset but
        // not this call.
        Result<PushOperation> pushOpResult = coreAdapter.startPushOperation(
                pushPresetModel.getIdentity().getId(),
                command.getDeviceUuids(),
                executorInfo);

        log.debug("[runCustomPush] returning ='{}'", pushOpResult);
        return pushOpResult;
    }

    private PushPresetModel createModel(RunCustomPushCommand command) {
        // The same random UUID serves as identity and name, so each custom run gets its own
        // distinct preset.
        String uuid = UUID.randomUUID().toString();

        PushPresetModel pushPresetModel = new PushPresetModel();
        pushPresetModel.setIdentity(Identity.of(uuid));
        pushPresetModel.setName(uuid);
        // Epoch seconds, so any sub-second part of the current time is dropped.
        pushPresetModel.changeStartTime(Instant.now().getEpochSecond());
        pushPresetModel.setRegular(false);

        // Commands are joined with newlines, e.g. ["show run", "show ver"] becomes "show run\nshow
        // ver".
        pushPresetModel.setCommands(String.join("\n", command.getCommands()));
        pushPresetModel.setRequireEnableMode(command.isRequireEnableMode());
        pushPresetModel.setRequireConfigureMode(command.isRequireConfigureMode());
        // No schedule id and no default schedule tracking, so the preset runs only through this
        // call.
        pushPresetModel.setScheduleId(null);
        pushPresetModel.setTrackDefaultSchedule(false);

        pushPresetModel.setAdvancedSettingsModel(createAdvancedSettingsModelOrNull(command));

        pushPresetModel.setDeviceTargets(command.getDeviceUuids());
        pushPresetModel.setTagTargets(command.getTagUuids());

        return pushPresetModel;
    }

    private PushPresetAdvancedSettingsModel createAdvancedSettingsModelOrNull(RunCustomPushCommand command) {
        // Without advanced settings the preset gets null, not an empty settings model.
        if (Objects.isNull(command.getAdvancedSettings())) {
            return null;
        }

        AdvancedSettings advancedSettings = command.getAdvancedSettings();

        PushPresetAdvancedSettingsModel pushPresetAdvancedSettingsModel = new PushPresetAdvancedSettingsModel();
        pushPresetAdvancedSettingsModel.setPromptMatchingMode(advancedSettings.getPromptMatchingMode());

        // Each value is copied even when its override flag is false; the flag is stored next to
        // it.
        pushPresetAdvancedSettingsModel.setOverrideTimeouts(advancedSettings.isOverrideTimeouts());
        pushPresetAdvancedSettingsModel.setTimeout(advancedSettings.getTimeout());

        pushPresetAdvancedSettingsModel.setOverrideCredentials(advancedSettings.isOverrideCredentials());
        pushPresetAdvancedSettingsModel.setUsername(advancedSettings.getUsername());
        pushPresetAdvancedSettingsModel.setPassword(advancedSettings.getPassword());
        pushPresetAdvancedSettingsModel.setEnablePassword(advancedSettings.getEnablePassword());
        pushPresetAdvancedSettingsModel.setConfigurePassword(advancedSettings.getConfigurePassword());

        return pushPresetAdvancedSettingsModel;
    }
}
