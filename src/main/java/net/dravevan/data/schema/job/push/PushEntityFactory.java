/*
 * Builds new, unsaved push presets from an existing one, either copying its targets or taking the
 * live devices of one of its output groups. Both overloads give the copy a fresh random UUID,
 * reset its start and finish times, and carry over the group, regular flag, description, commands,
 * mode flags and schedule. Each then attaches a new advanced-settings entity that points back to
 * the copy.
 */
package net.dravevan.data.schema.job.push;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Factory to help with creating new instances of push-related entities.
 *
 */
public class PushEntityFactory {

    public static PushPresetEntity copyPreset(
            @NonNull PushPresetEntity source, @NonNull String newPresetName) {

        PushPresetEntity preset = new PushPresetEntity();
        preset.setGroup(source.getGroup());
        preset.setUuid(UUID.randomUUID().toString());
        preset.setStartTime(-1L);
        preset.setFinishTime(null);
        preset.setRegular(source.isRegular());
        preset.setName(newPresetName);
        preset.setDescription(source.getDescription());

        preset.setCommands(source.getCommands());
        preset.setRequireConfigureMode(source.isRequireConfigureMode());
        preset.setRequireEnableMode(source.isRequireEnableMode());

        // New LinkedHashSets keep the source's iteration order, and later changes to the copy's
        // target sets do not touch the source's sets.
        preset.setDeviceTargets(new LinkedHashSet<>(source.getDeviceTargets()));
        preset.setTagTargets(new LinkedHashSet<>(source.getTagTargets()));

        preset.setSchedule(source.getSchedule());
        preset.setTrackDefaultSchedule(source.getTrackDefaultSchedule());

        // The source must have advanced settings; Lombok's @NonNull on copyAdvancedSettings throws
        // NullPointerException when they are null.
        preset.setPushAdvancedSettings(copyAdvancedSettings(source.getPushAdvancedSettings(), preset));

        return preset;
    }

    /**
     * Takes no device or tag targets from the source; device targets come only from the named
     * output group.
     */
    public static PushPresetEntity copyPreset(
            @NonNull PushPresetEntity source, @NonNull String presetName, @NonNull Long outputGroupId) {

        PushPresetEntity preset = new PushPresetEntity();
        preset.setGroup(source.getGroup());
        preset.setUuid(UUID.randomUUID().toString());
        preset.setStartTime(-1L);
        preset.setFinishTime(null);
        preset.setRegular(source.isRegular());
        preset.setName(presetName);
        preset.setDescription(source.getDescription());

        preset.setCommands(source.getCommands());
        preset.setRequireConfigureMode(source.isRequireConfigureMode());
        preset.setRequireEnableMode(source.isRequireEnableMode());

        // Objects.equals compares ids null-safely, and if no group has outputGroupId the added set
        // is empty; devices whose address carries the deleted prefix are skipped. Collectors.toSet
        // merges duplicates and keeps no order.
        preset.addDeviceTargets(source.getOutputGroups().stream()
                .filter(pushOutputGroup -> Objects.equals(pushOutputGroup.getId(), outputGroupId))
                .flatMap(pushOutputGroup -> pushOutputGroup.getOutputGroupDevices().stream())
                .filter(OutputGroupDeviceEntity::isRealDeviceNotDeleted)
                .map(OutputGroupDeviceEntity::getDevice)
                .collect(Collectors.toSet())
        );

        preset.setSchedule(source.getSchedule());
        preset.setTrackDefaultSchedule(source.getTrackDefaultSchedule());

        preset.setPushAdvancedSettings(copyAdvancedSettings(source.getPushAdvancedSettings(), preset));

        return preset;
    }

    private static PushAdvancedSettingsEntity copyAdvancedSettings(
            @NonNull PushAdvancedSettingsEntity source, @NonNull PushPresetEntity pushPreset) {

        // Left without an id, so it becomes a new row and, by its equals, is equal only to itself
        // until it is saved.
        PushAdvancedSettingsEntity settings = new PushAdvancedSettingsEntity();
        settings.setPushPreset(pushPreset);

        settings.setPromptMatchingMode(source.getPromptMatchingMode());

        settings.setOverrideTimeouts(source.isOverrideTimeouts());
        settings.setTimeout(source.getTimeout());

        settings.setOverrideCredentials(source.isOverrideCredentials());
        settings.setUsername(source.getUsername());
        settings.setPassword(source.getPassword());
        settings.setEnablePassword(source.getEnablePassword());
        settings.setConfigurePassword(source.getConfigurePassword());

        return settings;
    }

    private PushEntityFactory() {

    }

}
