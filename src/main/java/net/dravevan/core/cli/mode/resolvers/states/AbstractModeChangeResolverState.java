package net.dravevan.core.cli.mode.resolvers.states;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import net.sf.expectit.matcher.Matcher;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

/**
 * Node of the mode-change state graph. Each state has a matcher that detects it and an ordered
 * list of states that may follow it.
 */
public abstract class AbstractModeChangeResolverState {

    private final int priority;
    private final Matcher stepDetectionMatcher;
    private final List<AbstractModeChangeResolverState> nextStates;

    AbstractModeChangeResolverState(int priority,
                                    @NonNull Matcher stepDetectionMatcher) {
        this.nextStates = new ArrayList<>();
        this.priority = priority;
        this.stepDetectionMatcher = stepDetectionMatcher;
    }

    /**
     * Returns this so calls can be chained. Duplicates are not rejected.
     */
    final AbstractModeChangeResolverState addNextState(AbstractModeChangeResolverState state) {
        nextStates.add(state);

        return this;
    }

    /**
     * Orders followers by ascending priority number, so lower numbers come first.
     */
    final void sortNextStates() {
        nextStates.sort(Comparator.comparingInt(AbstractModeChangeResolverState::getPriority));
    }

    public abstract boolean validateState(DeviceCommandLine deviceCli) throws IOException;
    public abstract boolean resolveState(DeviceCommandLine deviceCli) throws IOException, InterruptedException;

    public int getPriority() {
        return priority;
    }

    public Matcher getStepDetectionMatcher() {
        return stepDetectionMatcher;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AbstractModeChangeResolverState> getNextStates() {
        return nextStates;
    }

}
