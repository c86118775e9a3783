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
 * Variant with at most one known mode change password. The success result never carries a
 * password.
 */
public final class SimpleModeChangeStateMachine extends AbstractModeChangeStateMachine {

    private static final Logger log = LoggerFactory.getLogger(SimpleModeChangeStateMachine.class);

    public SimpleModeChangeStateMachine(@NonNull String deviceAddress,
                                        @NonNull String loginUsername,
                                        @NonNull Set<String> modeChangeCommands,
                                        @NonNull DeviceCommandLine deviceCli,
                                        @NonNull AbstractModeChangePromptResolver promptResolver,
                                        String modeChangePassword) {
        // Commands are copied into a queue in the set's iteration order, which is the order they
        // are tried.
        super(log, deviceAddress, loginUsername, new LinkedList<>(modeChangeCommands),
                buildPasswordCandidateQueue(modeChangePassword), deviceCli, promptResolver);
    }

    /**
     * Returns an empty queue when no password is given, so a password prompt has no candidate to
     * try.
     */
    private static Queue<CliModeChangePassword> buildPasswordCandidateQueue(String modeChangePassword) {
        Queue<CliModeChangePassword> candidateModePasswordsQueue = new LinkedList<>();

        if (modeChangePassword != null) {
            candidateModePasswordsQueue.add(new CliModeChangePassword(-1L, modeChangePassword));
        }

        return candidateModePasswordsQueue;
    }

    @Override
    SingleCliModeChangeResult getSuccessfulModeChangeResult(String successfulModeChangePasswordString,
                                                            String receivedTargetStatePrompt,
                                                            String successfulModeChangeCommand,
                                                            Set<String> triedModeChangeCommands) {
        // The tested password string is ignored here; only the prompt, the accepted command and
        // the tried commands are reported.
        return SingleCliModeChangeResult.successful(receivedTargetStatePrompt, successfulModeChangeCommand,
                triedModeChangeCommands);
    }

    public static SimpleModeChangeStateMachineBuilder builder() {
        return new SimpleModeChangeStateMachineBuilder();
    }

    public static class SimpleModeChangeStateMachineBuilder {

        private String deviceAddress;
        private String loginUsername;
        private Set<String> modeChangeCommands;
        private DeviceCommandLine deviceCli;
        private AbstractModeChangePromptResolver promptResolver;
        private String modeChangePassword;

        SimpleModeChangeStateMachineBuilder() {
        }

        public SimpleModeChangeStateMachineBuilder deviceAddress(@NonNull final String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public SimpleModeChangeStateMachineBuilder loginUsername(@NonNull final String loginUsername) {
            this.loginUsername = loginUsername;
            return this;
        }

        public SimpleModeChangeStateMachineBuilder modeChangeCommands(@NonNull final Set<String> modeChangeCommands) {
            this.modeChangeCommands = modeChangeCommands;
            return this;
        }

        public SimpleModeChangeStateMachineBuilder deviceCli(@NonNull final DeviceCommandLine deviceCli) {
            this.deviceCli = deviceCli;
            return this;
        }

        public SimpleModeChangeStateMachineBuilder promptResolver(@NonNull final AbstractModeChangePromptResolver promptResolver) {
            this.promptResolver = promptResolver;
            return this;
        }

        /**
         * Optional; null leaves the password candidate queue empty.
         */
        public SimpleModeChangeStateMachineBuilder modeChangePassword(final String modeChangePassword) {
            this.modeChangePassword = modeChangePassword;
            return this;
        }

        public SimpleModeChangeStateMachine build() {
            return new SimpleModeChangeStateMachine(deviceAddress, loginUsername, modeChangeCommands, deviceCli,
                    promptResolver, modeChangePassword);
        }

        @Override
        public String toString() {
            return "SimpleModeChangeStateMachine.SimpleModeChangeStateMachineBuilder(deviceAddress=" + deviceAddress
                    + ", loginUsername=" + loginUsername + ", modeChangeCommands=" + modeChangeCommands + ", deviceCli="
                    + deviceCli + ", promptResolver=" + promptResolver + ", modeChangePassword=" + modeChangePassword
                    + ")";
        }
    }

}
