/*
 * Holds one custom push preset's details as a read model: most values come in through the
 * constructors and stay fixed, while the command count and push state are filled in afterwards by
 * the two update methods. Lombok adds getters, a builder over all fifteen fields, and equality
 * that also covers the two mutable fields, so equals and hashCode change once those are set.
 */
package net.dravevan._new.application.push.use_case.preset_get.detailed;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

import org.apache.commons.lang3.StringUtils;

@Getter
@Builder
@AllArgsConstructor
@EqualsAndHashCode
public class CustomPushPresetProjection {

    private final Long id;
    private final String uuid;
    private final String pushPresetName;
    private final String pushPresetDescription;
    private final String commands;
    /**
     * Not final, unlike its neighbours: it stays null until updateCommandCount runs, and pushState
     * likewise stays null until updatePushStatus runs.
     */
    private Integer commandCount;
    private final Long lastPushTime;
    private final Integer deviceCount;
    private PushOperationState pushState;
    private final Long advancedSettingsId;
    private final Integer outputGroupCount;
    private final Integer failedDeviceCount;
    private final Boolean enableModeUsed;
    private final Boolean configureModeUsed;
    private final Boolean advancedSettingsOverrides;

    // Leaves commandCount and pushState unset; they are filled in later via the update methods
    public CustomPushPresetProjection(
            Long id,
            String uuid,
            String pushPresetName,
            String pushPresetDescription,
            String commands,
            Long lastPushTime,
            Integer deviceCount,
            Long advancedSettingsId,
            Integer outputGroupCount,
            Integer failedDeviceCount,
            Boolean enableModeUsed,
            Boolean configureModeUsed,
            Boolean advancedSettingsOverrides) {

        this.id = id;
        this.uuid = uuid;
        this.pushPresetName = pushPresetName;
        this.pushPresetDescription = pushPresetDescription;
        this.commands = commands;
        this.lastPushTime = lastPushTime;
        this.deviceCount = deviceCount;
        this.advancedSettingsId = advancedSettingsId;
        this.outputGroupCount = outputGroupCount;
        this.failedDeviceCount = failedDeviceCount;
        this.enableModeUsed = enableModeUsed;
        this.configureModeUsed = configureModeUsed;
        this.advancedSettingsOverrides = advancedSettingsOverrides;
    }

    /**
     * Lombok's NonNull check throws NullPointerException on a null state before the assignment
     * happens.
     */
    public void updatePushStatus(@NonNull PushOperationState pushState) {
        this.pushState = pushState;
    }

    /**
     * Counts the lines in commands: split treats each character of the line separator as a
     * delimiter and drops empty tokens, so on Unix "a\nb\n\nc" gives 3 and an empty string gives
     * 0. If commands is null, split returns null and reading length throws.
     */
    public void updateCommandCount() {
        this.commandCount = StringUtils.split(commands, System.lineSeparator()).length;
    }

    @Override
    public String toString() {
        // Prints every field, including the full commands text; commandCount and pushState show
        // null until updated.
        return "CustomPushPresetProjection{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", pushPresetDescription='" + pushPresetDescription + '\'' +
                ", commands='" + commands + '\'' +
                ", commandCount=" + commandCount +
                ", lastPushTime=" + lastPushTime +
                ", deviceCount=" + deviceCount +
                ", pushState=" + pushState +
                ", advancedSettingsId=" + advancedSettingsId +
                ", outputGroupCount=" + outputGroupCount +
                ", failedDeviceCount=" + failedDeviceCount +
                ", enableModeUsed=" + enableModeUsed +
                ", configureModeUsed=" + configureModeUsed +
                ", advancedSettingsOverrides=" + advancedSettingsOverrides +
                '}';
    }
}
