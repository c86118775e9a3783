package net.dravevan.core.drivers.vendors.lenovo;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.LenovoNosBasePrompt;
import net.dravevan.core.cli.prompts.enable.LenovoNosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Lenovo NOS switches: "enable" mode, paging turned off with "terminal length 0".
 */
public final class LenovoNosSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new LenovoNosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.LENOVO_RACKSWITCH)
                .basePrompt(new LenovoNosBasePrompt())
                .enablePrompt(new LenovoNosEnablePrompt())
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
