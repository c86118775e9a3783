package net.dravevan.core.drivers.vendors.mellanox;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.MlnxosBasePrompt;
import net.dravevan.core.cli.prompts.enable.MlnxosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * MLNX-OS switches: "enable" mode, paging turned off with "no cli session paging enable".
 */
public final class MlnxosSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new MlnxosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.MELLANOX_MLNXOS)
                .basePrompt(new MlnxosBasePrompt())
                .enablePrompt(new MlnxosEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .usesPagination(CliPagingUsed.MUST_BE_DISCOVERED)
                .pagingDisableCommand("no cli session paging enable")
                .pagination(CommonPagination.LESS_MORE_PERCENTAGE)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
