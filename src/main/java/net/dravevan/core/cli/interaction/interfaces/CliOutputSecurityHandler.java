package net.dravevan.core.cli.interaction.interfaces;

import java.io.IOException;
import java.util.regex.Pattern;

import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * A question the device asks before it shows a command's output, and how it is answered.
 */
public interface CliOutputSecurityHandler {

    Pattern getRegex();

    void resolve(DeviceCommandLine cli) throws IOException;
}
