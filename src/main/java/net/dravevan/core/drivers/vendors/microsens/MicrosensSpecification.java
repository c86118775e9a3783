package net.dravevan.core.drivers.vendors.microsens;

import net.dravevan.core.cli.prompts.base.MicrosensBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * MICROSENS switches: one mode, commands echoed in their short form.
 */
public final class MicrosensSpecification implements DeviceFamilySpecBuilder {

    private static final DeviceFamilySpecification instance = new MicrosensSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.MICROSENS_SWITCH)
                .basePrompt(new MicrosensBasePrompt())
                .usesPagination(CliPagingUsed.NO)
                .commandEchoMatcherFactory(new MicrosensCommandEchoMatcherFactory())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
