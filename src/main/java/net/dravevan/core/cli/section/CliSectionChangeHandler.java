package net.dravevan.core.cli.section;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;

import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;

/**
 * Enters and leaves the CLI section a discovery check runs in.
 */
@RequiredArgsConstructor
public final class CliSectionChangeHandler {

    private final DeviceCommandLine cli;
    private final DeviceFamilySpecification deviceSpecification;
    /**
     * Mode the session is in before the section is entered.
     */
    private final DeviceCliMode assumedCliMode;

    public CliSectionChangeResult enterSection(String command) throws IOException {
        if (deviceSpecification.getSectionPrompt() == null) {
            return CliSectionChangeResult.failed(CliSectionChangeResult.Error.UNKNOWN);
        }
        return change(command, deviceSpecification.getSectionPrompt().getPromptRegex());
    }

    public CliSectionChangeResult exitSection(String command) throws IOException {
        return change(command, modePromptRegex());
    }

    private String modePromptRegex() {
        if (assumedCliMode == DeviceCliMode.CONFIGURE && deviceSpecification.getConfigurePrompt() != null) {
            return deviceSpecification.getConfigurePrompt().getPromptRegex();
        }
        if (assumedCliMode == DeviceCliMode.ENABLE && deviceSpecification.getEnablePrompt() != null) {
            return deviceSpecification.getEnablePrompt().getPromptRegex();
        }
        return deviceSpecification.getBasePrompt().getPromptRegex();
    }

    private CliSectionChangeResult change(String command, String targetPromptRegex) throws IOException {
        cli.sendLine(command);
        final MultiResult result;
        try {
            result = cli.expect(Matchers.anyOf(
                    new TailingRegexp(targetPromptRegex),
                    Matchers.regexp(CliConstants.INVALID_COMMAND_REGEX),
                    Matchers.regexp(CliConstants.PERMISSION_DENIED_REGEX)));
        } catch (ExpectIOException e) {
            return CliSectionChangeResult.failed(CliSectionChangeResult.Error.UNKNOWN);
        }
        if (result.getResults().get(0).isSuccessful()) {
            return CliSectionChangeResult.successful();
        }
        return CliSectionChangeResult.failed(result.getResults().get(1).isSuccessful()
                ? CliSectionChangeResult.Error.COMMAND_NOT_SUPPORTED
                : CliSectionChangeResult.Error.PERMISSION_DENIED);
    }
}
