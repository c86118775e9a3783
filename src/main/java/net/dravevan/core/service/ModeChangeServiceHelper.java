package net.dravevan.core.service;

import java.io.IOException;
import java.util.Collections;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.core.cli.mode.prompts.AbstractModeChangePromptResolver;
import net.dravevan.core.cli.mode.resolvers.LearningModeChangeStateMachine;
import net.dravevan.core.cli.mode.resolvers.SimpleModeChangeStateMachine;
import net.dravevan.core.cli.mode.results.SingleCliModeChangeResult;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.cli.prompts.AbstractPromptDefinition;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.operation.discovery.data.CliModeChangeError;
import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;
import software.pritanor.core_api.shared.CliModeChangePassword;

/**
 * Moves a logged-in session into the enable or configure mode a job needs, with the mode change
 * passwords of the device connection.
 */
public final class ModeChangeServiceHelper {

    /**
     * Outcome of {@link #changeMode(boolean, boolean)}.
     */
    public enum ModeChangeMessage {
        SUCCESSFUL(null),
        MODE_NOT_SUPPORTED(BackupError.OPERATION_UNSUPPORTED_BY_DEVICE),
        COMMAND_NOT_SUPPORTED(BackupError.COMMAND_NOT_SUPPORTED_BY_DEVICE),
        PERMISSION_DENIED(BackupError.COMMAND_PERMISSION_DENIED),
        FAILED(BackupError.INTERACTION_ERROR);

        private final BackupError backupError;

        ModeChangeMessage(BackupError backupError) {
            this.backupError = backupError;
        }

        public BackupError getAsBackupError() {
            return backupError;
        }
    }

    private final DeviceCommandLine cli;
    private final CliModeChangeData data;
    private final LearningPromptRegexBuilder prb;
    private final DeviceFamilySpecification deviceSpecification;
    /**
     * True to try only the connection's own password; false to also try an empty password and the
     * login password.
     */
    private final boolean knownPasswordsOnly;

    @Getter
    private DeviceCliMode currentMode;

    public ModeChangeServiceHelper(@NonNull DeviceCommandLine cli, @NonNull CliModeChangeData data, @NonNull LearningPromptRegexBuilder prb,
                                   @NonNull DeviceFamilySpecification deviceSpecification, boolean knownPasswordsOnly) {
        this.cli = cli;
        this.data = data;
        this.prb = prb;
        this.deviceSpecification = deviceSpecification;
        this.knownPasswordsOnly = knownPasswordsOnly;
        this.currentMode = modeOf(prb.getLearnedPrompt());
    }

    /**
     * Configure mode is entered from enable mode when the family has one.
     */
    public ModeChangeMessage changeMode(boolean requiresEnable, boolean requiresConfigure) throws IOException, InterruptedException {
        if ((requiresEnable || requiresConfigure) && currentMode == DeviceCliMode.BASE) {
            if (deviceSpecification.isSupportsEnableMode()) {
                final ModeChangeMessage message = change(deviceSpecification.getBasePrompt(), deviceSpecification.getEnablePrompt(),
                        deviceSpecification.getEnableCommand().toString(), data.getEnablePassword());
                if (message != ModeChangeMessage.SUCCESSFUL) {
                    return message;
                }
                currentMode = DeviceCliMode.ENABLE;
            } else if (requiresEnable) {
                return ModeChangeMessage.MODE_NOT_SUPPORTED;
            }
        }

        if (requiresConfigure && currentMode != DeviceCliMode.CONFIGURE) {
            if (!deviceSpecification.isSupportsConfigureMode()) {
                return ModeChangeMessage.MODE_NOT_SUPPORTED;
            }
            final AbstractPromptDefinition source = currentMode == DeviceCliMode.ENABLE
                    ? deviceSpecification.getEnablePrompt() : deviceSpecification.getBasePrompt();
            final ModeChangeMessage message = change(source, deviceSpecification.getConfigurePrompt(),
                    deviceSpecification.getConfigureCommand().toString(), data.getConfigurePassword());
            if (message != ModeChangeMessage.SUCCESSFUL) {
                return message;
            }
            currentMode = DeviceCliMode.CONFIGURE;
        }

        return ModeChangeMessage.SUCCESSFUL;
    }

    private ModeChangeMessage change(AbstractPromptDefinition source, AbstractPromptDefinition target, String command,
                                     CliModeChangePassword password) throws IOException, InterruptedException {
        final AbstractModeChangePromptResolver promptResolver = new AbstractModeChangePromptResolver(
                prb.getPromptRegexOf(source, false), prb.getPromptRegexOf(target, false)) {
        };
        final String username = data.getCredentials() == null || data.getCredentials().getUsername() == null
                ? "" : data.getCredentials().getUsername();

        final SingleCliModeChangeResult result;
        if (knownPasswordsOnly) {
            result = new SimpleModeChangeStateMachine(data.getAddress(), username, Collections.singleton(command), cli,
                    promptResolver, password == null ? null : password.getPassword()).switchMode();
        } else {
            result = LearningModeChangeStateMachine.builder()
                    .deviceAddress(data.getAddress())
                    .loginUsername(username)
                    .loginPassword(data.getCredentials() == null ? null : data.getCredentials().getPassword())
                    .modeChangeCommands(Collections.singleton(command))
                    .deviceCli(cli)
                    .promptResolver(promptResolver)
                    .candidateModePasswords(password == null ? Collections.emptySet() : Collections.singleton(password))
                    .build()
                    .switchMode();
        }

        if (result.isSuccessful()) {
            return ModeChangeMessage.SUCCESSFUL;
        }
        if (result.getModeChangeError() == CliModeChangeError.PERMISSION_DENIED_FOR_MODE_SWITCH_COMMAND) {
            return ModeChangeMessage.PERMISSION_DENIED;
        }
        if (result.getModeChangeError() == CliModeChangeError.MODE_SWITCH_COMMAND_NOT_SUPPORTED) {
            return ModeChangeMessage.COMMAND_NOT_SUPPORTED;
        }
        return ModeChangeMessage.FAILED;
    }

    private DeviceCliMode modeOf(String prompt) {
        if (prompt == null) {
            return DeviceCliMode.BASE;
        }
        if (matches(deviceSpecification.getConfigurePrompt(), prompt)) {
            return DeviceCliMode.CONFIGURE;
        }
        if (matches(deviceSpecification.getEnablePrompt(), prompt)) {
            return DeviceCliMode.ENABLE;
        }
        return DeviceCliMode.BASE;
    }

    private boolean matches(AbstractPromptDefinition definition, String prompt) {
        return definition != null && Pattern.compile(prb.getPromptRegexOf(definition, true)).matcher(prompt).find();
    }
}
