/*
 * Immutable, builder-built command with the data for a new push preset: name, command text, the
 * two mode flags, an optional description and schedule settings, and the acting principal.
 */
package net.dravevan._new.application.push.use_case.preset_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;

@Value
@Builder
public class CreatePushPresetCommand {

    @NonNull
    String name;

    String description;

    @NonNull
    String commands;

    @NonNull
    Boolean requireEnableMode;

    @NonNull
    Boolean requireConfigureMode;

    Long scheduleId;

    Boolean trackDefaultSchedule;

    @NonNull
    Principal principal;

    @Override
    public String toString() {
        return "CreatePushPresetCommand{name='" + name + '\''
                + ", description='" + description + '\''
                + ", commands='" + commands + '\''
                + ", requireEnableMode=" + requireEnableMode
                + ", requireConfigureMode=" + requireConfigureMode
                + ", scheduleId=" + scheduleId
                + ", trackDefaultSchedule=" + trackDefaultSchedule
                + ", principal=" + principal
                + '}';
    }
}
