package net.dravevan.core.drivers.vendors.patton;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.PattonSmartnodeBasePrompt;
import net.dravevan.core.cli.prompts.configure.PattonSmartnodeConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.PattonSmartnodeEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Patton SmartNode gateways: "enable" and "configure" modes, paged outputs.
 */
public final class PattonSmartnodeSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new PattonSmartnodeSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PATTON_SMARTNODE)
                .basePrompt(new PattonSmartnodeBasePrompt())
                .enablePrompt(new PattonSmartnodeEnablePrompt())
                .configurePrompt(new PattonSmartnodeConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .pagination(CommonPagination.BASIC_MORE_VARIANT_1)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
