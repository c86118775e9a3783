package net.dravevan.core.drivers.definitions;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemoverImpl;
import net.dravevan.core.cli.interaction.interfaces.CliOutputTermination;
import net.dravevan.core.cli.interaction.interfaces.CliPagination;
import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.prompts.AbstractPromptDefinition;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;


import software.pritanor.core_api.shared.DeviceType;

/**
 * How the CLI of a device family behaves: its prompts, modes, paging and menus.
 */
@Getter
@Builder
public final class DeviceFamilySpecification {

    @Singular("compatibleDevice")
    private final Set<DeviceType> compatibleDeviceTypes;

    private final AbstractPromptDefinition basePrompt;
    private final AbstractPromptDefinition enablePrompt;
    private final AbstractPromptDefinition sectionPrompt;
    private final AbstractPromptDefinition configurePrompt;

    private final boolean supportsEnableMode;
    private final DeviceEnableCommand enableCommand;
    private final boolean supportsConfigureMode;
    @Builder.Default
    private final DeviceConfigureCommand configureCommand = DeviceConfigureCommand.GENERIC_TERMINAL;

    @Builder.Default
    private final CliPagingUsed usesPagination = CliPagingUsed.NO;
    /**
     * Turns paging off for the session, when paging is {@link CliPagingUsed#MUST_BE_DISCOVERED}.
     */
    private final String pagingDisableCommand;
    @Singular("pagination")
    private final Set<CliPagination> pagination;
    private final PaginationRemoverImpl paginationRemover;
    /**
     * Appended to each backup command, for families that take a per-command "no paging" option.
     */
    private final String outputPagingSuffix;
    private final Set<CliOutputTermination> outputTermination;

    private final AbstractCommandEchoMatcherFactory commandEchoMatcherFactory;
    private final DriverSpecCommandEchoFormattingHook driverSpecCommandEchoFormattingHook;
    private final DriverSpecFormattingHook driverSpecFormattingHook;

    private final boolean doPromptValidationInDataCollection;
    @Builder.Default
    private final int promptValidationInDataCollectionMultiplier = 1;

    private final Pattern menuRegex;
    private final MenuHandler menuHandler;

    /**
     * Leaves the menu a device shows at login, when its data holds the family's menu.
     *
     * @return what the device sent up to its prompt
     */
    public String resolveLoginMenu(DeviceCommandLine cli, String loginData) throws IOException {
        if (menuHandler != null && menuRegex != null && loginData != null && menuRegex.matcher(loginData).find()) {
            return menuHandler.resolve(cli, loginData);
        }
        return loginData;
    }

    /**
     * Sends the family's paging disable command.
     *
     * @return whether outputs are still paged
     */
    public boolean pagingDetectionHook(DeviceCommandLine cli, String promptRegex) throws IOException {
        if (pagingDisableCommand == null) {
            return true;
        }
        cli.sendLine(pagingDisableCommand);
        final String output = cli.expect(new TailingRegexp(promptRegex)).getBefore();
        return CliConstants.INVALID_COMMAND_REGEX.matcher(output).find() || CliConstants.PERMISSION_DENIED_REGEX.matcher(output).find();
    }

    /**
     * Post-processing of a collected output, for families whose echo or prompt it keeps.
     */
    @FunctionalInterface
    public interface DriverSpecCommandEchoFormattingHook {
        String format(String retrievedData, String matchedPrompt, String sentCommand);
    }

    /**
     * Post-processing of a collected output that depends on the terminal width.
     */
    @FunctionalInterface
    public interface DriverSpecFormattingHook {
        String format(String retrievedData, int cliTerminalWidth);
    }

    /**
     * Leaves a menu shown at login.
     */
    @FunctionalInterface
    public interface MenuHandler {
        /**
         * @return what the device sent up to its prompt
         */
        String resolve(DeviceCommandLine cli, String menuData) throws IOException;
    }
}
