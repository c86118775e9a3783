package net.dravevan.core.cli.mode.resolvers.states;

import java.util.Queue;

import lombok.NonNull;

import net.dravevan.core.cli.interaction.util.matchers.prompt.ConditionalTailingRegexp;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.mode.prompts.AbstractModeChangePromptResolver;
import net.dravevan.core.util.pair.UnmodifiablePair;

import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Wires the state graph for one mode change attempt and returns its entry (source) and exit
 * (target) states.
 */
public final class ModeChangeStatesFactory {

    public static UnmodifiablePair<SourceModeState, TargetModeState> build(@NonNull String loginUsername,
                                                                           @NonNull AbstractModeChangePromptResolver promptResolver,
                                                                           @NonNull Queue<String> modeChangeCommands,
                                                                           @NonNull Queue<CliModeChangePassword> candidateModePasswords) {
        SourceModeState sourceModeState = new SourceModeState(new ConditionalTailingRegexp(
                promptResolver.getSourcePromptRegex(), promptResolver.getTargetPromptRegex()), modeChangeCommands);
        InvalidCommandState invalidCommandState = new InvalidCommandState();
        CommandPermissionDeniedState commandPermissionDeniedState = new CommandPermissionDeniedState();
        BellCharMatchedState bellCharMatchedState = new BellCharMatchedState();
        ConfigureModeOptionState configureModeOptionState = new ConfigureModeOptionState();
        // The username budget is the candidate password count, taken before any password is
        // polled. For example, 3 passwords allow the username to be sent at most 3 times, and 0
        // passwords never.
        UsernameRequiredState usernameRequiredState = new UsernameRequiredState(loginUsername, candidateModePasswords.size());
        PasswordRequiredState passwordRequiredState = new PasswordRequiredState(candidateModePasswords);
        TargetModeState targetModeState = new TargetModeState(new TailingRegexp(promptResolver.getTargetPromptRegex()));

        // The source state follows itself, so a repeated source prompt sends another command.
        // After sorting, the order is source 1, invalid 11, denied 12, bell 13, configure 14,
        // username 21, password 22, target 255.
        sourceModeState.addNextState(sourceModeState)
                .addNextState(invalidCommandState)
                .addNextState(commandPermissionDeniedState)
                .addNextState(bellCharMatchedState)
                .addNextState(configureModeOptionState)
                .addNextState(usernameRequiredState)
                .addNextState(passwordRequiredState)
                .addNextState(targetModeState)
                .sortNextStates();

        // Invalid command and permission denied lead only back to the source prompt.
        invalidCommandState.addNextState(sourceModeState);

        commandPermissionDeniedState.addNextState(sourceModeState);

        bellCharMatchedState.addNextState(sourceModeState)
                .addNextState(invalidCommandState)
                .addNextState(commandPermissionDeniedState)
                .addNextState(usernameRequiredState)
                .addNextState(passwordRequiredState)
                .addNextState(targetModeState)
                .sortNextStates();

        configureModeOptionState.addNextState(sourceModeState)
                .addNextState(invalidCommandState)
                .addNextState(commandPermissionDeniedState)
                .addNextState(usernameRequiredState)
                .addNextState(passwordRequiredState)
                .addNextState(targetModeState)
                .sortNextStates();

        usernameRequiredState.addNextState(sourceModeState)
                .addNextState(usernameRequiredState)
                .addNextState(passwordRequiredState)
                .addNextState(targetModeState);

        // A password prompt may repeat for the next candidate or lead to configure options.
        passwordRequiredState.addNextState(sourceModeState)
                .addNextState(passwordRequiredState)
                .addNextState(configureModeOptionState)
                .addNextState(targetModeState)
                .sortNextStates();

        return UnmodifiablePair.of(sourceModeState, targetModeState);
    }

}
