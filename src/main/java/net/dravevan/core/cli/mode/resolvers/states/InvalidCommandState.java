package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * The device rejected the mode change command as invalid. Nothing is sent here. The only follower
 * is the source state, so resolution goes back there and tries the next command.
 */
public final class InvalidCommandState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 11;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.INVALID_COMMAND_REGEX);

    InvalidCommandState() {
        super(PRIORITY, STEP_DETECTION_PATTER);
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        return true;
    }

    @Override
    public boolean resolveState(DeviceCommandLine deviceCli) throws IOException {
        return true;
    }

}
