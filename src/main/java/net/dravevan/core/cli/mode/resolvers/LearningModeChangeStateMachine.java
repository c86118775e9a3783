package net.dravevan.core.cli.mode.resolvers;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.core.cli.mode.prompts.AbstractModeChangePromptResolver;
import net.dravevan.core.cli.mode.results.SingleCliModeChangeResult;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Variant that tries several candidate mode change passwords and builds its success result through
 * SingleModeChangeResultHelper.
 */
public final class LearningModeChangeStateMachine extends AbstractModeChangeStateMachine {

    private static final Logger log = LoggerFactory.getLogger(LearningModeChangeStateMachine.class);

    private final String loginPassword;
    /**
     * The caller's set as given, without the extra candidates added to the queue.
     */
    private final Set<CliModeChangePassword> cliModeChangePasswords;

    public LearningModeChangeStateMachine(@NonNull String deviceAddress,
                                          @NonNull String loginUsername,
                                          String loginPassword,
                                          @NonNull Set<String> modeChangeCommands,
                                          @NonNull DeviceCommandLine deviceCli,
                                          @NonNull AbstractModeChangePromptResolver promptResolver,
                                          @NonNull Set<CliModeChangePassword> candidateModePasswords) {
        // Commands are copied into a queue in the set's iteration order, which is the order they
        // are tried.
        super(log, deviceAddress, loginUsername, new LinkedList<>(modeChangeCommands),
                buildPasswordCandidateQueue(candidateModePasswords, loginPassword), deviceCli, promptResolver);

        this.loginPassword = loginPassword;
        this.cliModeChangePasswords = candidateModePasswords;
    }

    /**
     * Queue order is the supplied candidates, then an empty password, then the login password when
     * one is given. For example, two supplied candidates plus a login password give four entries,
     * with the login password tried last.
     */
    private static Queue<CliModeChangePassword> buildPasswordCandidateQueue(Set<CliModeChangePassword> candidateModePasswords,
                                                                            String loginPassword) {
        Queue<CliModeChangePassword> candidateModePasswordsQueue = new LinkedList<>(candidateModePasswords);

        // Add empty password - maybe the mode change does not require a password
        candidateModePasswordsQueue.add(new CliModeChangePassword(-1L, ""));

        // If we used login password for the login attempt, and the password for the mode change is the same,
        // we want to add it into queue of candidate mode change passwords as well
        if (loginPassword != null) {
            candidateModePasswordsQueue.add(new CliModeChangePassword(-1L, loginPassword));
        }

        return candidateModePasswordsQueue;
    }

    @Override
    SingleCliModeChangeResult getSuccessfulModeChangeResult(String successfulModeChangePasswordString,
                                                            String receivedTargetStatePrompt,
                                                            String successfulModeChangeCommand,
                                                            Set<String> triedModeChangeCommands) {
        return SingleModeChangeResultHelper.getSingleCliModeChangeResult(successfulModeChangePasswordString,
                receivedTargetStatePrompt, loginPassword, cliModeChangePasswords,
                successfulModeChangeCommand, triedModeChangeCommands);
    }

    public static LearningModeChangeStateMachineBuilder builder() {
        return new LearningModeChangeStateMachineBuilder();
    }

    public static class LearningModeChangeStateMachineBuilder {

        private String deviceAddress;
        private String loginUsername;
        private String loginPassword;
        private Set<String> modeChangeCommands;
        private DeviceCommandLine deviceCli;
        private AbstractModeChangePromptResolver promptResolver;
        private Set<CliModeChangePassword> candidateModePasswords;

        LearningModeChangeStateMachineBuilder() {
        }

        public LearningModeChangeStateMachineBuilder deviceAddress(@NonNull final String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public LearningModeChangeStateMachineBuilder loginUsername(@NonNull final String loginUsername) {
            this.loginUsername = loginUsername;
            return this;
        }

        public LearningModeChangeStateMachineBuilder loginPassword(final String loginPassword) {
            this.loginPassword = loginPassword;
            return this;
        }

        public LearningModeChangeStateMachineBuilder modeChangeCommands(@NonNull final Set<String> modeChangeCommands) {
            this.modeChangeCommands = modeChangeCommands;
            return this;
        }

        public LearningModeChangeStateMachineBuilder deviceCli(@NonNull final DeviceCommandLine deviceCli) {
            this.deviceCli = deviceCli;
            return this;
        }

        public LearningModeChangeStateMachineBuilder promptResolver(@NonNull final AbstractModeChangePromptResolver promptResolver) {
            this.promptResolver = promptResolver;
            return this;
        }

        public LearningModeChangeStateMachineBuilder candidateModePasswords(@NonNull final Set<CliModeChangePassword> candidateModePasswords) {
            this.candidateModePasswords = candidateModePasswords;
            return this;
        }

        public LearningModeChangeStateMachine build() {
            return new LearningModeChangeStateMachine(deviceAddress, loginUsername, loginPassword, modeChangeCommands,
                    deviceCli, promptResolver, candidateModePasswords);
        }

        @Override
        public String toString() {
            return "LearningModeChangeStateMachine.LearningModeChangeStateMachineBuilder(deviceAddress=" + deviceAddress
                    + ", loginUsername=" + loginUsername + ", loginPassword=" + loginPassword + ", modeChangeCommands="
                    + modeChangeCommands + ", deviceCli=" + deviceCli + ", promptResolver=" + promptResolver
                    + ", candidateModePasswords=" + candidateModePasswords + ")";
        }
    }

}
