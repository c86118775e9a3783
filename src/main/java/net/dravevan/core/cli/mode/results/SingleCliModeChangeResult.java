/*
 * Holds the outcome of one CLI mode change in final fields, built through the static factories.
 * `failed` keeps the error and the tried commands, while each `successful` overload also records
 * the prompt seen afterwards and the working command. Depending on the overload, a success also
 * records an auth method and password. Failed results leave auth method, password and prompt null,
 * and Lombok's equals also compares the base-class state.
 */
package net.dravevan.core.cli.mode.results;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import software.pritanor.core_api.operation.discovery.data.CliModeChangeError;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Auth result for a single authentication element
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public final class SingleCliModeChangeResult extends AbstractCliModeChangeResult {

    /**
     * Null on failure and in the no-authentication success; the password overload fixes it to
     * MODE_CHANGE_PASSWORD.
     */
    @Getter
    private final CliModeChangeAuthMethod authMethod;

    /**
     * Only the password overload of `successful` sets this; every other path leaves it null.
     */
    @Getter
    private final CliModeChangePassword modeChangePassword;

    @Getter
    private final String postModeChangePrompt;

    /**
     * Filled in both outcomes, so callers see what was attempted; stored as the reference passed
     * in.
     */
    @Getter
    private final Set<String> triedModeChangeCommands;

    @Getter
    private final String successfulModeChangeCommand;

    /**
     * Used only by `failed`: the base class gets false plus the error, and `failed` always passes
     * null for the successful command.
     */
    private SingleCliModeChangeResult(final CliModeChangeError modeChangeError, final String successfulModeChangeCommand, final Set<String> triedModeChangeCommands) {

        super(false, modeChangeError);

        this.successfulModeChangeCommand = successfulModeChangeCommand;
        this.triedModeChangeCommands = triedModeChangeCommands;

        this.authMethod = null;
        this.modeChangePassword = null;
        this.postModeChangePrompt = null;
    }

    /**
     * Public, so callers can bypass the factories; it checks no arguments and accepts any mix of
     * nulls.
     */
    public SingleCliModeChangeResult(final CliModeChangeAuthMethod authMethod, final CliModeChangePassword modeChangePassword, final String postModeChangePrompt, final String successfulModeChangeCommand, final Set<String> triedModeChangeCommands) {

        super(true);

        this.successfulModeChangeCommand = successfulModeChangeCommand;
        this.triedModeChangeCommands = triedModeChangeCommands;

        this.authMethod = authMethod;
        this.modeChangePassword = modeChangePassword;
        this.postModeChangePrompt = postModeChangePrompt;
    }

    public static SingleCliModeChangeResult failed(@NonNull CliModeChangeError modeChangeError, @NonNull Set<String> triedModeChangeCommands) {
        return new SingleCliModeChangeResult(modeChangeError, null, triedModeChangeCommands);
    }

    /**
     * No-authentication success: auth method and password both stay null.
     */
    public static SingleCliModeChangeResult successful(@NonNull String postModeChangePrompt, @NonNull String successfulModeChangeCommand, @NonNull Set<String> triedModeChangeCommands) {
        return new SingleCliModeChangeResult(null, null, postModeChangePrompt, successfulModeChangeCommand, triedModeChangeCommands);
    }

    public static SingleCliModeChangeResult successful(@NonNull CliModeChangeAuthMethod authMethod, @NonNull String postModeChangePrompt, String successfulModeChangeCommand, @NonNull Set<String> triedModeChangeCommands) {
        return new SingleCliModeChangeResult(authMethod, null, postModeChangePrompt, successfulModeChangeCommand, triedModeChangeCommands);
    }

    /**
     * Fixing the auth method to MODE_CHANGE_PASSWORD keeps it consistent with the stored password.
     */
    public static SingleCliModeChangeResult successful(@NonNull CliModeChangePassword modeChangePassword, @NonNull String postModeChangePrompt, @NonNull String successfulModeChangeCommand, @NonNull Set<String> triedModeChangeCommands) {
        return new SingleCliModeChangeResult(CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD, modeChangePassword, postModeChangePrompt, successfulModeChangeCommand, triedModeChangeCommands);
    }

}
