package net.dravevan.core.drivers.vendors.metamako;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.MetamakoBasePrompt;
import net.dravevan.core.cli.prompts.enable.MetamakoEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Metamako devices: "enable" mode, paging turned off with "terminal length 0".
 */
public final class MetamakoSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new MetamakoSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.METAMAKO)
                .basePrompt(new MetamakoBasePrompt())
                .enablePrompt(new MetamakoEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .usesPagination(CliPagingUsed.MUST_BE_DISCOVERED)
                .pagingDisableCommand("terminal length 0")
                .pagination(CommonPagination.BASIC_MORE_VARIANT_1)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
