/*
 * Read-only view of one push preset's stored detail columns plus a target device count, with a
 * push state attached after construction. The eleven-argument constructor leaves pushState null,
 * and updatePushStatus sets it later. Lombok's all-arguments constructor and builder can instead
 * set every field at once. Lombok's equality and hashing, and the hand-written toString, all cover
 * pushState.
 */
package net.dravevan.data.repository.job.push.preset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public final class PushPresetDetailProjection {
    private final Long id;
    /**
     * The only non-final field, and it stays null after the eleven-argument constructor until
     * updatePushStatus runs. Lombok's equals and hashCode include it, so setting it changes the
     * hash; set it before the object goes into a hash-based set.
     */
    private PushOperationState pushState;
    private final String name;
    private final String description;
    private final Boolean requireEnableMode;
    private final Boolean requireConfigureMode;
    private final Long scheduleId;
    private final Boolean trackDefaultSchedule;
    private final String commands;
    private final Long lastPushTime;
    private final Long advancedSettingsId;
    private final int targetsDeviceCount;

    /**
     * Takes every field except pushState, so the stored columns can be filled without a state. The
     * Lombok all-arguments constructor takes pushState as its second argument instead.
     */
    public PushPresetDetailProjection(final Long id, final String name, final String description,
            final Boolean requireEnableMode, final Boolean requireConfigureMode, final Long scheduleId,
            final Boolean trackDefaultSchedule, final String commands, final Long lastPushTime,
            final Long advancedSettingsId, final int targetsDeviceCount) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.requireEnableMode = requireEnableMode;
        this.requireConfigureMode = requireConfigureMode;
        this.scheduleId = scheduleId;
        this.trackDefaultSchedule = trackDefaultSchedule;
        this.commands = commands;
        this.lastPushTime = lastPushTime;
        this.advancedSettingsId = advancedSettingsId;
        this.targetsDeviceCount = targetsDeviceCount;
    }

    public void updatePushStatus(@NonNull PushOperationState pushState) {
        this.pushState = pushState;
    }

    @Override
    public String toString() {
        return "PushPresetDetailProjection{id=" + id + ", pushState=" + pushState + ", name='" + name + '\''
                + ", description='" + description + '\'' + ", requireEnableMode=" + requireEnableMode
                + ", requireConfigureMode=" + requireConfigureMode + ", scheduleId=" + scheduleId
                + ", trackDefaultSchedule=" + trackDefaultSchedule + ", commands='" + commands + '\''
                + ", advancedSettingsId=" + advancedSettingsId + ", targetsDeviceCount=" + targetsDeviceCount
                + ", lastPushTime=" + lastPushTime + '}';
    }
}
