package net.dravevan.core.cli.login.states;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.validators.StateValidator;

/**
 * A step of a login: how it is recognised, how it is answered and which steps may follow.
 */
public interface State {

    States state();

    /**
     * @return the states that may follow, in the order they are tried
     */
    List<States> followingStates();

    Set<Pattern> stateDetectionRegex();

    StateResolver stateResolver();

    /**
     * @return how often the state may be answered in one login
     */
    int stepExecutionLimit();

    /**
     * @return the state that follows once the limit is passed, null to fail the login
     */
    States onStepExecutionLimit();

    /**
     * @return null when a detection needs no confirmation
     */
    StateValidator stateValidator();
}
