/*
 * Immutable request carrying every value needed to update one push preset, built through the
 * Lombok builder; fields marked @NonNull make building fail with a NullPointerException when left
 * null.
 */
package net.dravevan._new.application.push.use_case.preset_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Value
@Builder
public class UpdatePushPresetCommand {

    @NonNull
    Long pushPresetId;
    @NonNull
    String name;
    String description;
    @NonNull
    String commands;
    @NonNull
    Boolean requireEnableMode;
    @NonNull
    Boolean requireConfigureMode;
    /**
     * Both schedule fields may be null; when trackDefaultSchedule is true and scheduleId is null,
     * the use case substitutes the default schedule's ID.
     */
    Long scheduleId;
    Boolean trackDefaultSchedule;
    @NonNull
    Principal principal;

    @Override
    public String toString() {
        return "UpdatePushPresetCommand{" +
                "pushPresetId=" + pushPresetId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", commands='" + commands + '\'' +
                ", requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", scheduleId=" + scheduleId +
                ", trackDefaultSchedule=" + trackDefaultSchedule +
                ", principal=" + principal +
                '}';
    }
}
