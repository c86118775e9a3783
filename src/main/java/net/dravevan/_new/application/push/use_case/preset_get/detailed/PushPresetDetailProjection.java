/*
 * Holds a read-only detail view of a push preset. The only changeable field is its push operation
 * state. The builder constructor sets every field at once. The second constructor leaves the state
 * null, and updatePushStatus fills it in later. Lombok generates the getters, equals and hashCode
 * from the fields.
 */
package net.dravevan._new.application.push.use_case.preset_get.detailed;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

/**
 * Equality and hash code include the mutable pushState, so calling updatePushStatus changes both;
 * an instance should not be updated while it is held in a hash-based set or used as a map key.
 */
@Getter
@EqualsAndHashCode
public final class PushPresetDetailProjection {
    private final Long id;
    /**
     * This is the only non-final field, so it is the one value that can change after construction;
     * it stays null after the second constructor until updatePushStatus assigns it.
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
    /**
     * Unlike the boxed fields this primitive can never be null; a builder that never sets it
     * passes 0.
     */
    private final int targetsDeviceCount;

    /**
     * Lombok builds the builder from this constructor's parameters, so each builder setter matches
     * a parameter by name; the builder does no null checks, so pushState may be null here too.
     */
    @Builder
    public PushPresetDetailProjection(final Long id,
                                      final PushOperationState pushState,
                                      final String name,
                                      final String description,
                                      final Boolean requireEnableMode,
                                      final Boolean requireConfigureMode,
                                      final Long scheduleId,
                                      final Boolean trackDefaultSchedule,
                                      final String commands,
                                      final Long lastPushTime,
                                      final Long advancedSettingsId,
                                      final int targetsDeviceCount) {

        this.id = id;
        this.pushState = pushState;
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

    /**
     * Creates the projection without a push operation state; it can be set later via {@link #updatePushStatus}.
     */
    public PushPresetDetailProjection(final Long id,
                                      final String name,
                                      final String description,
                                      final Boolean requireEnableMode,
                                      final Boolean requireConfigureMode,
                                      final Long scheduleId,
                                      final Boolean trackDefaultSchedule,
                                      final String commands,
                                      final Long lastPushTime,
                                      final Long advancedSettingsId,
                                      final int targetsDeviceCount) {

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

    @Override
    public String toString() {
        // Null fields print as "null", and string fields are wrapped in single quotes;
        // lastPushTime comes last here even though it is declared before advancedSettingsId.
        return "PushPresetDetailProjection{" +
                "id=" + id +
                ", pushState=" + pushState +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", scheduleId=" + scheduleId +
                ", trackDefaultSchedule=" + trackDefaultSchedule +
                ", commands='" + commands + '\'' +
                ", advancedSettingsId=" + advancedSettingsId +
                ", targetsDeviceCount=" + targetsDeviceCount +
                ", lastPushTime=" + lastPushTime +
                '}';
    }

    /**
     * Allows for updating of the current push operation state.
     *
     * @param pushState The updated push operation state.
     */
    public void updatePushStatus(@NonNull final PushOperationState pushState) {

        // Lombok's @NonNull inserts a null check before this assignment that throws
        // NullPointerException, so this method can set a state but never reset it to null.
        this.pushState = pushState;
    }
}
