package net.dravevan.core.cli.mode.resolvers;

import java.util.Objects;
import java.util.Set;

import net.dravevan.core.cli.mode.results.SingleCliModeChangeResult;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Tells how a successful mode change was authenticated from the password that was accepted.
 */
final class SingleModeChangeResultHelper {

    private SingleModeChangeResultHelper() {
    }

    /**
     * No password asked gives NONE, an empty one EMPTY_PASSWORD, one of the candidate passwords
     * MODE_CHANGE_PASSWORD with that password, and the login password LOGIN_PASSWORD. The
     * candidates are checked first, as they were tried first.
     */
    static SingleCliModeChangeResult getSingleCliModeChangeResult(String successfulModeChangePassword,
                                                                  String receivedTargetStatePrompt,
                                                                  String loginPassword,
                                                                  Set<CliModeChangePassword> cliModeChangePasswords,
                                                                  String successfulModeChangeCommand,
                                                                  Set<String> triedModeChangeCommands) {
        if (successfulModeChangePassword == null) {
            return SingleCliModeChangeResult.successful(CliModeChangeAuthMethod.NONE, receivedTargetStatePrompt,
                    successfulModeChangeCommand, triedModeChangeCommands);
        }

        for (CliModeChangePassword candidate : cliModeChangePasswords) {
            if (Objects.equals(candidate.getPassword(), successfulModeChangePassword)) {
                return SingleCliModeChangeResult.successful(candidate, receivedTargetStatePrompt,
                        successfulModeChangeCommand, triedModeChangeCommands);
            }
        }

        if (successfulModeChangePassword.isEmpty()) {
            return SingleCliModeChangeResult.successful(CliModeChangeAuthMethod.EMPTY_PASSWORD, receivedTargetStatePrompt,
                    successfulModeChangeCommand, triedModeChangeCommands);
        }

        if (Objects.equals(loginPassword, successfulModeChangePassword)) {
            return SingleCliModeChangeResult.successful(CliModeChangeAuthMethod.LOGIN_PASSWORD, receivedTargetStatePrompt,
                    successfulModeChangeCommand, triedModeChangeCommands);
        }

        throw new IllegalStateException("Accepted mode change password was none of the candidates");
    }
}
