package net.dravevan.core.drivers.vendors.overture;

import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.prompts.base.OvertureBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Overture devices: one mode, paged outputs.
 */
public final class OvertureSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new OvertureSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.OVERTURE)
                .basePrompt(new OvertureBasePrompt())
                .usesPagination(CliPagingUsed.YES)
                .pagination(CommonPagination.BASIC_MORE_VARIANT_1)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
