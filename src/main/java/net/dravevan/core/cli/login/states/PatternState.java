package net.dravevan.core.cli.login.states;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan.core.cli.login.resolvers.StateResolver;
import net.dravevan.core.cli.login.validators.StateValidator;

/**
 * A login state defined by its patterns and its answer, for the states that need no logic of
 * their own.
 */
@Builder
public final class PatternState implements State {

    @NonNull
    private final States state;
    @NonNull
    private final List<States> followingStates;
    @Singular("stateDetectionRegex")
    private final Set<Pattern> stateDetectionRegex;
    private final StateResolver stateResolver;
    private final int stepExecutionLimit;
    private final States onStepExecutionLimit;
    private final StateValidator stateValidator;

    @Override
    public States state() {
        return state;
    }

    @Override
    public List<States> followingStates() {
        return followingStates;
    }

    @Override
    public Set<Pattern> stateDetectionRegex() {
        return stateDetectionRegex;
    }

    @Override
    public StateResolver stateResolver() {
        return stateResolver;
    }

    @Override
    public int stepExecutionLimit() {
        return stepExecutionLimit;
    }

    @Override
    public States onStepExecutionLimit() {
        return onStepExecutionLimit;
    }

    @Override
    public StateValidator stateValidator() {
        return stateValidator;
    }
}
