package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Answers username prompts with the login username, a bounded number of times.
 */
public final class UsernameRequiredState extends AbstractModeChangeResolverState {

    private static final int PRIORITY = 21;
    private static final Matcher STEP_DETECTION_PATTER = Matchers.regexp(CliConstants.USERNAME_PROMPT_REGEX);

    private final String loginUsername;
    private int maxStateOccurrence;

    UsernameRequiredState(String loginUsername,
                          int maxStateOccurrence) {
        super(PRIORITY, STEP_DETECTION_PATTER);
        this.loginUsername = loginUsername;
        this.maxStateOccurrence = maxStateOccurrence;
    }

    @Override
    public boolean validateState(DeviceCommandLine deviceCli) throws IOException {
        return true;
    }

    @Override
    public boolean resolveState(DeviceCommandLine deviceCli) throws IOException {
        // Fails when there is no username or when the budget, set from the candidate password
        // count, is used up.
        if (loginUsername == null || maxStateOccurrence <= 0) {
            return false;
        }

        deviceCli.sendLine(loginUsername);
        // One prompt answered. For example, a budget of 2 allows two usernames, and a third prompt
        // fails.
        maxStateOccurrence--;

        return true;
    }

}
