package net.dravevan.core.drivers.vendors.ocnos;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.OcnosBasePrompt;
import net.dravevan.core.cli.prompts.configure.OcnosConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.OcnosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * OcNOS switches: "enable" and "configure terminal" modes, paging turned off with "terminal length 0".
 */
public final class OcnosSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new OcnosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.OCNOS_SWITCH)
                .basePrompt(new OcnosBasePrompt())
                .enablePrompt(new OcnosEnablePrompt())
                .configurePrompt(new OcnosConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.MUST_BE_DISCOVERED)
                .pagingDisableCommand("terminal length 0")
                .pagination(CommonPagination.BASIC_MORE_VARIANT_1)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
