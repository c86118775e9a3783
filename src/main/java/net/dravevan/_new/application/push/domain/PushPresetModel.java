package net.dravevan._new.application.push.domain;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

/**
 * Push preset model used within the push service, for inner handling of the data.
 */
@Getter
@EqualsAndHashCode
public class PushPresetModel {

    private Identity identity;
    /**
     * Time at which the push preset is planned to be run
     */
    private Long startTime;
    /**
     * Time at which the push preset finished its latest execution
     */
    private Long finishTime;
    /**
     * If the push preset should be run regularly
     */
    private Boolean regular;
    /**
     * Human readable identifier of the push preset
     */
    private String name;
    /**
     * Description of the push preset - further explains the purpose of the preset
     */
    private String description;
    /**
     * Commands that will be pushed to the targets
     */
    private String commands;
    /**
     * If the preset should be run in the enable mode
     */
    private Boolean requireEnableMode;
    /**
     * If the preset should be run in the configuration mode
     */
    private Boolean requireConfigureMode;
    /**
     * Schedule ID to which the preset follows
     */
    private Long scheduleId;
    /**
     * If the preset is following its schedule
     */
    private Boolean trackDefaultSchedule;
    /**
     * Advanced settings of the preset
     */
    private PushPresetAdvancedSettingsModel advancedSettingsModel;
    /**
     * Targets defined as IDs formed by IP::PORT format
     */
    private Set<String> deviceTargets;
    /**
     * Targets defined by tags.
     * Tags will be used to query the targets that were tagged with such label.
     */
    private Set<String> tagTargets;
    /**
     * Output groups connected to this preset
     */
    private Set<PushOutputGroupModel> outputGroups;

    /**
     * Unlike the set* methods, these change* methods reject null. Lombok's check throws
     * NullPointerException before the field is assigned, so the old value stays.
     */
    public void changeName(@NonNull String name) {
        this.name = name;
    }

    public void changeDescription(@NonNull String description) {
        this.description = description;
    }

    /**
     * startTime has no set* counterpart. This is the only way to change it after construction, and
     * it can never be set back to null.
     */
    public void changeStartTime(@NonNull Long startTime){
        this.startTime = startTime;
    }

    /**
     * Every field starts as null, including the Boolean flags and the target sets, so getters may
     * return null until a value is set.
     */
    public PushPresetModel() {
    }

    // device and tag targets are intentionally left out
    @Override
    public String toString() {
        return "PushPresetModel{" +
                "identity=" + identity +
                ", startTime=" + startTime +
                ", finishTime=" + finishTime +
                ", regular=" + regular +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", commands='" + commands + '\'' +
                ", requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", scheduleId=" + scheduleId +
                ", trackDefaultSchedule=" + trackDefaultSchedule +
                ", advancedSettingsModel=" + advancedSettingsModel +
                ", outputGroups=" + outputGroups +
                '}';
    }

    public void setIdentity(final Identity identity) {
        this.identity = identity;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setFinishTime(final Long finishTime) {
        this.finishTime = finishTime;
    }

    public void setRegular(final Boolean regular) {
        this.regular = regular;
    }

    public void setCommands(final String commands) {
        this.commands = commands;
    }

    public void setRequireEnableMode(final Boolean requireEnableMode) {
        this.requireEnableMode = requireEnableMode;
    }

    public void setRequireConfigureMode(final Boolean requireConfigureMode) {
        this.requireConfigureMode = requireConfigureMode;
    }

    public void setScheduleId(final Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
        this.trackDefaultSchedule = trackDefaultSchedule;
    }

    public void setAdvancedSettingsModel(final PushPresetAdvancedSettingsModel advancedSettingsModel) {
        this.advancedSettingsModel = advancedSettingsModel;
    }

    /**
     * The caller's set is stored by reference, not copied. equals and hashCode cover every field,
     * these sets included, so changing a set later also changes this model's hash.
     */
    public void setDeviceTargets(final Set<String> deviceTargets) {
        this.deviceTargets = deviceTargets;
    }

    public void setTagTargets(final Set<String> tagTargets) {
        this.tagTargets = tagTargets;
    }

    public void setOutputGroups(final Set<PushOutputGroupModel> outputGroups) {
        this.outputGroups = outputGroups;
    }
}
