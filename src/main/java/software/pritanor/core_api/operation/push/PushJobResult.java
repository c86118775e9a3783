package software.pritanor.core_api.operation.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Outputs of the commands a push job sent to a device, or why it could not.
 */
@Data
public class PushJobResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceUuid;
    private Long pushPresetId;
    private PushError error;
    /**
     * Message chain of an unexpected failure.
     */
    private String runtimeError;
    /**
     * One entry a pushed command, in the order they were sent.
     */
    @ToString.Exclude
    private List<CommandOutput> outputs = new ArrayList<>();
    /**
     * Everything the device sent, when the zone collects device output.
     */
    @ToString.Exclude
    private String rawDeviceOutput;

    /**
     * @param withCommands whether each output is preceded by its command
     * @return the outputs of all commands, one after another
     */
    public String getFullOutput(boolean withCommands) {
        StringBuilder sb = new StringBuilder();
        for (CommandOutput output : outputs) {
            if (withCommands) {
                sb.append(output.getCommand()).append('\n');
            }
            sb.append(output.getOutput());
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * A pushed command and what the device answered.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CommandOutput implements Serializable {

        private static final long serialVersionUID = 1L;

        private String command;
        private String output;
    }
}
