package net.dravevan.core.cli.mode.resolvers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.mode.prompts.AbstractModeChangePromptResolver;
import net.dravevan.core.cli.mode.resolvers.states.AbstractModeChangeResolverState;
import net.dravevan.core.cli.mode.resolvers.states.BellCharMatchedState;
import net.dravevan.core.cli.mode.resolvers.states.CommandPermissionDeniedState;
import net.dravevan.core.cli.mode.resolvers.states.InvalidCommandState;
import net.dravevan.core.cli.mode.resolvers.states.ModeChangeStatesFactory;
import net.dravevan.core.cli.mode.resolvers.states.PasswordRequiredState;
import net.dravevan.core.cli.mode.resolvers.states.SourceModeState;
import net.dravevan.core.cli.mode.resolvers.states.TargetModeState;
import net.dravevan.core.cli.mode.resolvers.states.UsernameRequiredState;
import net.dravevan.core.cli.mode.results.ModeChangeException;
import net.dravevan.core.cli.mode.results.SingleCliModeChangeResult;
import net.dravevan.core.service.connection.cache.CachedCollectionResult;
import net.dravevan.core.service.connection.cache.DeviceOutputCache;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;
import net.dravevan.core.util.pair.Pair;
import net.dravevan.core.util.pair.UnmodifiablePair;

import org.slf4j.Logger;

import software.pritanor.core_api.operation.discovery.data.CliModeChangeError;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Drives a CLI session from the source mode to the target mode by walking resolver states built by
 * ModeChangeStatesFactory. Each visited state, plus any extra state matched in the same output, is
 * recorded in stateSequence, which the failure classification reads.
 */
public abstract class AbstractModeChangeStateMachine {

    private final String deviceAddress;
    private final Logger log;
    private final DeviceCommandLine deviceCli;

    private final SourceModeState startState;
    private final TargetModeState targetState;

    /**
     * Visit order of states; it is never cleared, and getCliModeChangeError and
     * getPasswordStateFromSequence depend on it.
     */
    private List<AbstractModeChangeResolverState> stateSequence = new ArrayList<>();
    /**
     * Stays null until a PasswordRequiredState has resolved successfully.
     */
    private String lastTestedModeChangePassword = null;
    private String receivedTargetStatePrompt = null;

    AbstractModeChangeStateMachine(Logger log, String deviceAddress, String loginUsername,
                                   Queue<String> modeChangeCommands, Queue<CliModeChangePassword> candidateModePasswords,
                                   DeviceCommandLine deviceCli, AbstractModeChangePromptResolver promptResolver) {
        this.log = log;
        this.deviceAddress = deviceAddress;
        this.deviceCli = deviceCli;

        UnmodifiablePair<SourceModeState, TargetModeState> edgeStates = ModeChangeStatesFactory.build(loginUsername, promptResolver, modeChangeCommands, candidateModePasswords);
        startState = edgeStates.getOne();
        targetState = edgeStates.getTwo();
    }

    /**
     * Loops until the target state instance is reached, compared by identity. When a state fails
     * to resolve, the device is first brought back to the source prompt and the failure is then
     * classified. That case returns a failed result instead of throwing.
     */
    public final SingleCliModeChangeResult switchMode() throws IOException, InterruptedException {
        AbstractModeChangeResolverState currentState = startState;
        log.debug("CLI mode change resolved for '{}' starting from '{}' state", deviceAddress, currentState.getClass().getSimpleName());

        while (currentState != targetState) {
            // Added before resolving, so stateSequence always has at least one entry when a
            // failure is classified; the username check there depends on this.
            stateSequence.add(currentState);

            log.trace("Resolving '{}' state on '{}'", currentState.getClass().getSimpleName(), deviceAddress);
            boolean resolutionSuccessful = currentState.resolveState(deviceCli);

            if (!resolutionSuccessful) {
                normalizeDeviceAfterModeChangeFailed(currentState);
                CliModeChangeError cliModeChangeError = getCliModeChangeError();

                log.debug("Failed to resolve '{}' on '{}', error '{}'", currentState.getClass().getSimpleName(), deviceAddress, cliModeChangeError);
                return SingleCliModeChangeResult.failed(cliModeChangeError, startState.getTriedModeChangeCommands());
            }

            if (currentState instanceof PasswordRequiredState) {
                lastTestedModeChangePassword = ((PasswordRequiredState) currentState).getLastTestedModeChangePassword();
            }

            AbstractModeChangeResolverState nextState;

            // Output that matches none of the expected next states surfaces as ExpectIOException.
            // It is rethrown with the buffered output and the last password and command tried.
            try {
                nextState = determineNextState(currentState, deviceCli);
            } catch (ExpectIOException e) {
                throw new ModeChangeException("After sending password, unknown data received", e.getInputBuffer(),
                        lastTestedModeChangePassword, startState.getLastSentModeChangeCommand(),
                        startState.getTriedModeChangeCommands(), e);
            }

            // Only the source state sends mode change commands, so only its outcome shows whether
            // a command was accepted or rejected.
            if (currentState instanceof SourceModeState) {
                updateSuccessfulModeChangeCommand((SourceModeState) currentState, nextState);

                if (deviceCli.isCachingEnabled()) {
                    updateCliCacheOnErrors((SourceModeState) currentState, nextState, deviceCli.getCache());
                }
            }

            log.trace("Moving to '{}' state on '{}'", nextState.getClass().getSimpleName(), deviceAddress);
            currentState = nextState;
        }

        log.debug("Mode change on '{}' resolved, device now in '{}' state", deviceAddress, currentState.getClass().getSimpleName());

        return getSuccessfulModeChangeResult(lastTestedModeChangePassword, receivedTargetStatePrompt,
                startState.getSuccessfulModeChangeCommand(), startState.getTriedModeChangeCommands());
    }

    abstract SingleCliModeChangeResult getSuccessfulModeChangeResult(String successfulModeChangePasswordString,
                                                                     String receivedTargetStatePrompt,
                                                                     String successfulModeChangeCommand,
                                                                     Set<String> triedModeChangeCommands);

    /**
     * Checks run in priority order. Permission denied wins over an invalid command, and both win
     * over a cached error. The generic "not switched" case is checked before password and username
     * exhaustion, and any other combination throws.
     */
    private CliModeChangeError getCliModeChangeError() {
        if (checkStateSequenceFor(CommandPermissionDeniedState.class)) {
            return CliModeChangeError.PERMISSION_DENIED_FOR_MODE_SWITCH_COMMAND;
        }

        if (checkStateSequenceFor(InvalidCommandState.class)) {
            return CliModeChangeError.MODE_SWITCH_COMMAND_NOT_SUPPORTED;
        }

        if (startState.getErrorFromCache() != null) {
            return resolveErrorFromCachedException(startState.getErrorFromCache());
        }

        if (startState.getSuccessfulModeChangeCommand() == null) {
            return CliModeChangeError.NO_ERROR_BUT_MODE_NOT_SWITCHED;
        }

        if (getPasswordStateFromSequence() != null && getPasswordStateFromSequence().getCandidateModePasswords().isEmpty()) {
            return CliModeChangeError.NO_CORRECT_MODE_SWITCH_PASSWORD;
        }

        // The last visited state being a username prompt means no username got past it.
        if (stateSequence.get(stateSequence.size() - 1) instanceof UsernameRequiredState) {
            return CliModeChangeError.NONE_MODE_SWITCH_USERNAME;
        }

        throw new IllegalStateException("Mode switch failure state not supported");
    }

    /**
     * anyOf keeps matcher order, so result i of the MultiResult belongs to nextStates.get(i).
     */
    private Matcher<MultiResult> getNextStateMatchers(List<AbstractModeChangeResolverState> nextStates) {
        return Matchers.anyOf(nextStates.stream()
                .map(AbstractModeChangeResolverState::getStepDetectionMatcher)
                .toArray(Matcher[]::new));
    }

    private AbstractModeChangeResolverState determineNextState(AbstractModeChangeResolverState currentState,
                                                 DeviceCommandLine deviceCli) throws IOException {

        // stores a list of successful states with corresponding data
        List<Pair<AbstractModeChangeResolverState, Result>> nextStateChain = new ArrayList<>();

        // Repeats the read when nothing matched or every match failed validation, consuming more
        // device output each round.
        while (nextStateChain.isEmpty()) {
            // obtain list of state objects that follow current state
            List<AbstractModeChangeResolverState> nextStates = currentState.getNextStates();
            Matcher<MultiResult> matcher = getNextStateMatchers(nextStates);

            // read the next state data
            MultiResult multiResult = this.deviceCli.expect(matcher);

            // perform an initial check of the successful states
            for (int i = 0; i < multiResult.getResults().size(); i++) {
                if (multiResult.getResults().get(i).isSuccessful()) {
                    nextStateChain.add(Pair.of(nextStates.get(i), multiResult.getResults().get(i)));
                }
            }

            // perform a final check of the states by verifying them
            Iterator<Pair<AbstractModeChangeResolverState, Result>> iterator = nextStateChain.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().getOne().validateState(deviceCli)) {
                    iterator.remove();
                }
            }
        }

        // Extra matches are recorded, last first, only for error classification. The first match
        // in getNextStates order is the state moved to, and switchMode records that one itself.
        if (nextStateChain.size() > 1) {
            for (int i = nextStateChain.size() - 1; i > 0; i--) {
                stateSequence.add(nextStateChain.get(i).getOne());
            }
        }

        // Keeps the matched prompt text for the successful result.
        if (nextStateChain.get(0).getOne() == targetState) {
            receivedTargetStatePrompt = nextStateChain.get(0).getTwo().group();
        }

        return nextStateChain.get(0).getOne();
    }

    private void updateSuccessfulModeChangeCommand(SourceModeState sourceModeState, AbstractModeChangeResolverState nextState) {
        // the command led to a state other than an error or the source mode, so the device accepted it
        if (sourceModeState.getSuccessfulModeChangeCommand() == null && !(nextState instanceof InvalidCommandState) &&
                !(nextState instanceof CommandPermissionDeniedState) && !(nextState instanceof SourceModeState) && !(nextState instanceof BellCharMatchedState)) {
            // Only the first accepted command is kept; later ones never overwrite it. A bell
            // character counts as not accepted.
            sourceModeState.updateSuccessfulModeChangeCommand();

            log.trace("Mode change command '{}' was valid for '{}'", sourceModeState.getSuccessfulModeChangeCommand(), deviceAddress);
        }
    }

    /**
     * Stores the rejection keyed by the exact command text last sent. Other next states leave the
     * cache untouched.
     */
    private void updateCliCacheOnErrors(SourceModeState sourceModeState,
                                        AbstractModeChangeResolverState nextState,
                                        DeviceOutputCache cache) {
        if (nextState instanceof InvalidCommandState) {
            cache.put(sourceModeState.getLastSentModeChangeCommand(), CachedCollectionResult.from(
                    new UnsupportedCommandException("Command not supported by device", null)));
        } else if (nextState instanceof CommandPermissionDeniedState) {
            cache.put(sourceModeState.getLastSentModeChangeCommand(), CachedCollectionResult.from(
                    new PermissionDeniedException("Permission to this command denied by device", null)));
        }
    }

    /**
     * Returns the session to the source mode prompt. Only source, username and password states are
     * handled; any other state throws.
     */
    private void normalizeDeviceAfterModeChangeFailed(AbstractModeChangeResolverState currentState) throws IOException {
        if (currentState instanceof SourceModeState) {
            log.trace("Device in '{}' after failed mode change attempt, returning", SourceModeState.class.getSimpleName());
            return;
        }

        if (currentState instanceof UsernameRequiredState || currentState instanceof PasswordRequiredState) {
            // Cancels first, then sends empty lines until the source prompt shows again.
            deviceCli.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);

            // safety limit
            int counter = 0;

            // trigger return from username/password prompt
            while (true) {
                MultiResult result = deviceCli.expect(Matchers.anyOf(Matchers.regexp(CliConstants.USERNAME_PROMPT_REGEX),
                        Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX), startState.getStepDetectionMatcher()));

                // Bounds the loop so a device that keeps re-prompting cannot hang the session. The
                // check runs after each read, so the 102nd read throws.
                if (counter++ > 100) {
                    log.warn("Internal safety limit reached while trying to cancel mode change on {}", deviceAddress);
                    throw new IOException("Internal safety limit reached while trying to cancel mode change");
                }

                // Index 2 is the source state's matcher, third in the anyOf above; reordering
                // those matchers changes this index.
                if (result.getResults().get(2).isSuccessful()) {
                    log.trace("Device now in '{}' after failed mode change attempt, returning", SourceModeState.class.getSimpleName());
                    return;
                }

                deviceCli.sendLine();
            }
        }

        throw new IllegalStateException("Device " + deviceAddress + " in unsupported state for post mode change normalization");
    }

    private <T extends AbstractModeChangeResolverState> boolean checkStateSequenceFor(Class<T> clazz) {
        for (AbstractModeChangeResolverState state : stateSequence) {
            if (clazz.isInstance(state)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps only the two exception types that updateCliCacheOnErrors writes.
     */
    private CliModeChangeError resolveErrorFromCachedException(IOException errorFromCache) {
        if (errorFromCache instanceof UnsupportedCommandException) {
            return CliModeChangeError.MODE_SWITCH_COMMAND_NOT_SUPPORTED;
        }

        if (errorFromCache instanceof PermissionDeniedException) {
            return CliModeChangeError.PERMISSION_DENIED_FOR_MODE_SWITCH_COMMAND;
        }

        throw new IllegalStateException("Unsupported mode change error received from CLI session cache");
    }

    /**
     * Returns the first password state visited, or null when no password prompt appeared.
     */
    private PasswordRequiredState getPasswordStateFromSequence() {
        for (AbstractModeChangeResolverState state : stateSequence) {
            if (state instanceof PasswordRequiredState) {
                return (PasswordRequiredState) state;
            }
        }

        return null;
    }
}
