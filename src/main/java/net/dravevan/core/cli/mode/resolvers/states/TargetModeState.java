package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;

import net.sf.expectit.matcher.Matcher;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Exit state: the target prompt was seen. Priority 255 puts it after every other state in sorted
 * follower lists.
 */
public final class TargetModeState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 255;

    TargetModeState(Matcher stepDetectionPattern) {
        super(PRIORITY, stepDetectionPattern);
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
