package net.dravevan.core.cli.constants;

import java.io.IOException;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.interaction.interfaces.CliOutputSecurityHandler;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Questions a device may ask before showing an output. Each is declined, so no command changes
 * anything on the device while its output is collected.
 */
@Getter
@RequiredArgsConstructor
public enum CommonOutputSecurityHandlers implements CliOutputSecurityHandler {

    CONFIRM_YES_NO(CliConstants.CONFIRM_YES_NO_REGEX, "n");

    private final Pattern regex;
    private final String answer;

    @Override
    public void resolve(DeviceCommandLine cli) throws IOException {
        cli.sendLine(answer);
    }
}
