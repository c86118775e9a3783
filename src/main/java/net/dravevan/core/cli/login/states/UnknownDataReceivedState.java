/*
 * Defines the catch-all login state, whose only detection pattern accepts any non-empty text, and
 * the states allowed to follow it. The follower list is built once in the static block and shared
 * by every instance. The pattern and the UnknownDataReceivedResolver are created afresh on each
 * call. The state allows one step and names no limit state and no validator.
 */
package net.dravevan.core.cli.login.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.resolvers.UnknownDataReceivedResolver;
import net.dravevan.core.cli.login.validators.StateValidator;

/**
 * Catch-all state matching any received data that no other state recognized.
 */
public final class UnknownDataReceivedState implements State {

    /**
     * One mutable list is handed to every caller, so a change made through followingStates() would
     * be seen everywhere.
     */
    private static final List<States> FOLLOWING_STATES;

    static {
        final List<States> followingStates = new ArrayList<>();

        followingStates.add(States.USERNAME_REQUIRED);
        followingStates.add(States.PASSWORD_REQUIRED);
        followingStates.add(States.ACCEPT_COMPLEX_STATEMENT);
        followingStates.add(States.ACCEPT_SIMPLE_STATEMENT);
        followingStates.add(States.ANY_KEY_REQUIRED);
        followingStates.add(States.ENTER_REQUIRED);
        followingStates.add(States.CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED);
        followingStates.add(States.CTRL_PLUS_CHAR_REQUIRED_WITH_BANNER);
        followingStates.add(States.PASSWORD_CHANGE_QUERY);
        followingStates.add(States.LICENSE_DISPLAY_QUERY);
        followingStates.add(States.MIKROTIK_WIZARD);
        followingStates.add(States.MIKROTIK_PASSWORD_CHANGE);
        followingStates.add(States.CISCO_MENU);
        followingStates.add(States.BANNER_DETECTED);
        followingStates.add(States.LOG_MESSAGE_DETECTED);
        followingStates.add(States.MENU_DETECTED);
        followingStates.add(States.PROMPT_DETECTED);

        // After sorting, the order comes from States.getComparator(). List.sort is stable, so the
        // add order above only survives among entries the comparator ranks equal.
        followingStates.sort(States.getComparator());

        FOLLOWING_STATES = followingStates;
    }

    @Override
    public States state() {
        return States.UNKNOWN_DATA_RECEIVED;
    }

    @Override
    public List<States> followingStates() {
        return FOLLOWING_STATES;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        // ".+" needs at least one character, and without DOTALL the dot skips line terminators, so
        // empty input or input made only of line breaks never matches.
        return Collections.singleton(Pattern.compile(".+"));
    }

    @Override
    public StateResolver stateResolver() {
        return new UnknownDataReceivedResolver();
    }

    @Override
    public int stepExecutionLimit() {
        return 1;
    }

    @Override
    public States onStepExecutionLimit() {
        return null;
    }

    @Override
    public StateValidator stateValidator() {
        return null;
    }
}
