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
 * The device rang the bell after the mode change command.
 */
public final class BellCharMatchedState extends AbstractModeChangeResolverState {

    private static final Logger log = LoggerFactory.getLogger(BellCharMatchedState.class);

    private static final int PRIORITY = 13;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.BELL_ENDING_REGEX);

    BellCharMatchedState() {
        super(PRIORITY, STEP_DETECTION_PATTER);
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        // Waits up to 5 seconds for any further output without consuming it. Any output means the
        // bell was not the last thing printed, so this state is rejected.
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
        log.debug("Bell character found after mode change command, no more data retrieved, sending CTRL+C");

        // Aborts the pending line. Followers include the source prompt, so another command can be
        // tried from there.
        deviceCli.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);

        return true;
    }

}
