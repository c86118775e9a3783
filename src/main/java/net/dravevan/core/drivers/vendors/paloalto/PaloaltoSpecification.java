/*
 * Builds the device family description shared by PanOS firewalls and Panorama once, at class load.
 * It covers prompts, enable support without configure mode, line-numbered pagination and
 * formatting hooks. getInstance hands out that single prebuilt object.
 */
package net.dravevan.core.drivers.vendors.paloalto;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.ExceedingTerminalWidthCharRemover;
import net.dravevan.core.cli.formatting.PaginationRemoverImpl;
import net.dravevan.core.cli.prompts.base.PaloaltoPanosBasePrompt;
import net.dravevan.core.cli.prompts.enable.PaloaltoPanosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Device family specification for the Paloalto PanOS devices (firewall and Panorama).
 */
public final class PaloaltoSpecification implements DeviceFamilySpecBuilder {

    /**
     * A throwaway instance is needed because build and DRIVER_SPEC_FORMATTING are instance
     * members. The field is set during construction, before build reads it.
     */
    private static final DeviceFamilySpecification instance = new PaloaltoSpecification().build();

    /**
     * Passes each retrieved text and the terminal width to the width remover, with a space as the
     * character argument.
     */
    private final DeviceFamilySpecification.DriverSpecFormattingHook DRIVER_SPEC_FORMATTING = (retrievedData, cliTerminalWidth) -> ExceedingTerminalWidthCharRemover.removeCharacterOnCliWidth(retrievedData, cliTerminalWidth, ' ');

    private DeviceFamilySpecification build() {

        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PALOALTO_FIREWALL)
                .compatibleDevice(DeviceType.PALOALTO_PANORAMA)
                .basePrompt(new PaloaltoPanosBasePrompt())
                .enablePrompt(new PaloaltoPanosEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.PANOS)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .pagination(CommonPagination.LINE_WITH_NUMBER)
                .driverSpecFormattingHook(DRIVER_SPEC_FORMATTING)
                .paginationRemover(PaginationRemoverImpl.builder()
                        .paginationRegex("lines \\d+-\\d+ ?\\n?")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
