package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.util.matchers.NonConsumingMatcher;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The device listed configure mode options instead of entering a mode.
 */
public final class ConfigureModeOptionState extends AbstractModeChangeResolverState {

    private static final Logger log = LoggerFactory.getLogger(ConfigureModeOptionState.class);

    private static final int PRIORITY = 14;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.CONFIGURE_MODE_OPTIONS_REGEX);

    ConfigureModeOptionState() {
        super(PRIORITY, STEP_DETECTION_PATTER);
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        // Same 5-second quiet check as the bell state. Further output rejects this state, since
        // the options were not the final output.
        try {
            deviceCli.withTimeout(5000L, TimeUnit.MILLISECONDS)
                    .expect(NonConsumingMatcher.from(Matchers.anyString()));
            return false;
        } catch (ExpectIOException ignored) {
            // All good
        }

        return true;
    }

    @Override
    public boolean resolveState(DeviceCommandLine deviceCli) throws IOException {
        log.debug("Configure mode options found after mode change command, no more data retrieved, sending 'terminal'");

        // Answers the option list by choosing 'terminal'. Followers include the username and
        // password prompts and the target prompt.
        deviceCli.sendLine("terminal");

        return true;
    }

}
