/*
 * Request body for starting a custom push run: the commands to send, whether enable or configure
 * mode is required, the target device and tag UUIDs, and optional advanced settings. Lombok
 * generates the accessors and field-wise equality, and checks are delegated to the class-level
 * constraint.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@PushOperationRunRequestConstraint
@EqualsAndHashCode(callSuper = false)
@Getter
@Setter
public final class PushOperationRunRequest {

    private List<String> commands;
    private boolean requireEnableMode;
    private boolean requireConfigureMode;
    private Set<String> deviceUuids;
    private Set<String> tagUuids;
    private AdvancedSettingsDto advancedSettings;

    /**
     * Prints the commands in full but delegates advancedSettings to its own toString, which hides
     * the password values.
     */
    @Override
    public String toString() {
        return "PushOperationRunRequest{" +
                "requireEnableMode=" + requireEnableMode +
                ", requireConfigureMode=" + requireConfigureMode +
                ", commands=" + commands +
                ", deviceUuids=" + deviceUuids +
                ", tagUuids=" + tagUuids +
                ", advancedSettings=" + advancedSettings +
                '}';
    }
}
