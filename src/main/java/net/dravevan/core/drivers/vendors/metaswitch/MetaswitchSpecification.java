/*
 * Defines the Perimeta SBC device family as one DeviceFamilySpecification, built when the class
 * loads and returned by getInstance. Alongside the prompts, enable support, disabled configure
 * mode and '--More--' pagination removal, it supplies a menu handler. When MENU_PATTERN finds a
 * menu, the handler answers it twice and then waits for the base prompt.
 */
package net.dravevan.core.drivers.vendors.metaswitch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CommonPagination;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemoverImpl;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.menu.registry.MetaswitchMenu;
import net.dravevan.core.cli.prompts.base.MetaswitchBasePrompt;
import net.dravevan.core.cli.prompts.enable.MetaswitchEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class MetaswitchSpecification implements DeviceFamilySpecBuilder {

    private static final Pattern MENU_PATTERN = new MetaswitchMenu().getMenuPattern();

    /**
     * Initialised after MENU_PATTERN, which is declared above it. The menuHandler lambda built
     * here reads this field only when it runs, by which time it is set.
     */
    private static final DeviceFamilySpecification instance = new MetaswitchSpecification().build();

    private final DeviceFamilySpecification.MenuHandler menuHandler = (cli, menuData) -> {
        // If no menu is found, menuData is returned unchanged. Otherwise the handler sends group 1
        // of the menu match, expects the menu again, and sends that match's group 1.
        Matcher matcher = MENU_PATTERN.matcher(menuData);
        if (matcher.find()) {
            String cliOption = matcher.group(1);
            cli.sendLine(cliOption);

            Result confirmationResult = cli.expect(Matchers.regexp(MENU_PATTERN));
            cliOption = confirmationResult.group(1);
            cli.sendLine(cliOption);

            // Waits for the base prompt at the tail of the output. The return value joins the text
            // before the prompt with the prompt itself, so the caller receives everything printed
            // since the second answer.
            Result r = cli.expect(new TailingRegexp(instance.getBasePrompt().getPromptRegex()));

            return r.getBefore() + r.group();
        }
        return menuData;
    };

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PERIMETA_SBC)
                .menuRegex(MENU_PATTERN)
                .menuHandler(menuHandler)
                .basePrompt(new MetaswitchBasePrompt())
                .enablePrompt(new MetaswitchEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.METASWITCH)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .pagination(CommonPagination.BASIC_MORE_VARIANT_1)
                .paginationRemover(PaginationRemoverImpl.builder()
                        .paginationRegex("\n?--More--")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
