/*
 * Describes the login state matched by the username-prompt pattern from CliConstants, and the
 * states allowed to follow it, including itself, in comparator order. The follower list is built
 * once and shared by all instances, while a new UsernameRequiredResolver is created per call. It
 * allows two steps and returns AUTH_FAILED from onStepExecutionLimit.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.resolvers.UsernameRequiredResolver;
import net.dravevan.core.cli.login.validators.StateValidator;

public final class UsernameRequiredState implements State {

    /**
     * The same mutable list is returned to every caller, so any change made through
     * followingStates() would affect all users of this state.
     */
    private static final List<States> FOLLOWING_STATES;

    static {
        final List<States> followingStates = new ArrayList<>();

        followingStates.add(States.PASSWORD_REQUIRED);
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.ACCEPT_COMPLEX_STATEMENT);
        followingStates.add(States.ACCEPT_SIMPLE_STATEMENT);
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED_WITH_BANNER);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        followingStates.add(States.MIKROTIK_WIZARD);
        followingStates.add(States.MIKROTIK_PASSWORD_CHANGE);
        followingStates.add(States.CISCO_MENU);
        followingStates.add(States.MENU_DETECTED);
        followingStates.add(States.LOG_MESSAGE_DETECTED);
        followingStates.add(States.PROMPT_DETECTED);
        followingStates.add(States.MIKROTIK_VT100_TERMINAL_SETUP);
        // USERNAME_REQUIRED is among its own followers, so a second username prompt can be matched
        // as this same state again.
        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.INVALID_LOGIN_DETECTED);
        followingStates.add(States.AUTH_FAILED);

        // Sorting makes the final order follow States.getComparator() rather than the add order
        // above, except among entries the comparator ranks equal.
        followingStates.sort(States.getComparator());

        FOLLOWING_STATES = followingStates;

    }

    @Override
    public States state() {
        return States.USERNAME_REQUIRED;
    }

    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        return Collections.singleton(CliConstants.USERNAME_PROMPT_REGEX);
    }

    @Override
    public StateResolver stateResolver() {
        return new UsernameRequiredResolver();
    }

    @Override
    public int stepExecutionLimit() {
        // This allows one step more than the catch-all state; once the limit is hit,
        // onStepExecutionLimit below gives AUTH_FAILED.
        return 2;
    }

    @Override
    public States onStepExecutionLimit() {
        return States.AUTH_FAILED;
    }

    @Override
    public StateValidator stateValidator() {
        return null;
    }

}
