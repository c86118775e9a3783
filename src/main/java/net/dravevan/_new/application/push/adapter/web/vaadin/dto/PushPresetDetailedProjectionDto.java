/*
 * Bundles the full detail of one push preset for the Vaadin layer: state, name and description,
 * mode flags, schedule link, command text, last push time, advanced settings reference and target
 * device count. Equals and hashCode are not overridden, so instances compare by identity.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public final class PushPresetDetailedProjectionDto {

    private Long id;
    private PushOperationState pushState;
    private String name;
    private String description;
    private Boolean requireEnableMode;
    private Boolean requireConfigureMode;
    private Long scheduleId;
    private Boolean trackDefaultSchedule;
    private String commands;
    private Long lastPushTime;
    private Long advancedSettingsId;
    /**
     * A primitive int, so the no-args constructor leaves it at 0 rather than null.
     */
    private int targetsDeviceCount;

    @Override
    public String toString() {
        return "PushPresetDetailedProjectionDto{" +
                "id=" + id +
                ", pushState=" + pushState +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", scheduleId=" + scheduleId +
                ", trackDefaultSchedule=" + trackDefaultSchedule +
                ", commands='" + commands + '\'' +
                ", lastPushTime=" + lastPushTime +
                ", advancedSettingsId=" + advancedSettingsId +
                ", targetsDeviceCount=" + targetsDeviceCount +
                '}';
    }
}
