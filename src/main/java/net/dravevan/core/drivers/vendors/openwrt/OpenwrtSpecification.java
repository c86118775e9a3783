package net.dravevan.core.drivers.vendors.openwrt;

import net.dravevan.core.cli.prompts.base.OpenwrtBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * OpenWrt routers: a root shell without paging.
 */
public final class OpenwrtSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new OpenwrtSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.OPENWRT)
                .basePrompt(new OpenwrtBasePrompt())
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
