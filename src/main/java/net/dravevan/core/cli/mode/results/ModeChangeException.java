package net.dravevan.core.cli.mode.results;

import java.io.IOException;
import java.util.Set;

import lombok.Getter;

/**
 * The device answered a mode change with data none of the expected states recognises.
 */
@Getter
public class ModeChangeException extends IOException {

    private static final long serialVersionUID = 1L;

    private final String inputBuffer;
    private final String lastTestedModeChangePassword;
    private final String lastSentModeChangeCommand;
    private final Set<String> triedModeChangeCommands;

    public ModeChangeException(String message, String inputBuffer, String lastTestedModeChangePassword,
                               String lastSentModeChangeCommand, Set<String> triedModeChangeCommands, Throwable cause) {
        super(message, cause);
        this.inputBuffer = inputBuffer;
        this.lastTestedModeChangePassword = lastTestedModeChangePassword;
        this.lastSentModeChangeCommand = lastSentModeChangeCommand;
        this.triedModeChangeCommands = triedModeChangeCommands;
    }
}
