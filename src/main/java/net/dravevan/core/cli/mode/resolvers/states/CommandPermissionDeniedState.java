package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * The device refused the mode change command. Nothing is sent and this always succeeds. Its only
 * follower is the source state, which then sends the next candidate command.
 */
public final class CommandPermissionDeniedState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 12;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.PERMISSION_DENIED_REGEX);

    CommandPermissionDeniedState() {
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
