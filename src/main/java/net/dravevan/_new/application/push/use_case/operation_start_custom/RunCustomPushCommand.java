/*
 * Describes a request to run a list of command lines against chosen devices and tags, with flags
 * for required enable or configure mode and optional advanced settings. Fields are final, so
 * Lombok yields getters and a builder but no setters.
 */
package net.dravevan._new.application.push.use_case.operation_start_custom;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
public final class RunCustomPushCommand {

    @NonNull
    private final List<String> commands;

    private final boolean requireEnableMode;

    private final boolean requireConfigureMode;

    /**
     * An unset set defaults to empty, but passing null explicitly makes Lombok's null check throw.
     */
    @Builder.Default
    @NonNull
    private final Set<String> deviceUuids = Collections.emptySet();

    @Builder.Default
    @NonNull
    private final Set<String> tagUuids = Collections.emptySet();

    private final AdvancedSettings advancedSettings;

    @Override
    public String toString() {

        return "RunCustomPushCommand{" +
                "commands=" + commands +
                ", requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", deviceUuids=" + deviceUuids +
                ", tagUuids=" + tagUuids +
                ", advancedSettings=" + advancedSettings +
                '}';
    }
}
