/*
 * Builds the single OPNsense device-family description once, at class load, and hands that same
 * instance to every caller. Besides prompts and mode flags, it registers a menu handler. When menu
 * text matches the menu pattern, the handler sends the option captured in group 1, waits for the
 * enable prompt and returns the text read up to and including it. Other text is returned
 * unchanged.
 */
package net.dravevan.core.drivers.vendors.opnsense;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.menu.registry.OpnsenseMenu;
import net.dravevan.core.cli.prompts.base.OpnsenseBasePrompt;
import net.dravevan.core.cli.prompts.enable.OpnsenseEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class OpnsenseSpecification implements DeviceFamilySpecBuilder {

    private static final Pattern MENU_PATTERN = new OpnsenseMenu().getMenuPattern();
    /**
     * Must stay below MENU_PATTERN. Static fields initialise in order, and build() reads
     * MENU_PATTERN, which would still be null if this line came first.
     */
    private static final DeviceFamilySpecification instance = new OpnsenseSpecification().build();

    private DeviceFamilySpecification.MenuHandler menuHandler = (expect, menuData) -> {
        Matcher matcher = MENU_PATTERN.matcher(menuData);
        if (matcher.find()) {
            String cliOption = matcher.group(1);
            expect.sendLine(cliOption);

            // The handler reads instance only when it is invoked, after class initialisation has
            // assigned it; this is how the lambda can use the specification it belongs to.
            Result r = expect.expect(new TailingRegexp(instance.getEnablePrompt().getPromptRegex()));

            return r.getBefore() + r.group();
        }

        return menuData;
    };

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.OPNSENSE)
                .menuRegex(MENU_PATTERN)
                .menuHandler(menuHandler)
                .basePrompt(new OpnsenseBasePrompt())
                .enablePrompt(new OpnsenseEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.LINUX_GENERIC)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
