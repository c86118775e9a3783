/*
 * Recognises Metaswitch Perimeta SBC devices during discovery. Phase one checks the prompt with
 * potential 10. initialDataAnalysis returns potential 30 at once, with vendor and type set, when
 * the first output already shows the menu pattern that MetaswitchSpecification also uses;
 * otherwise the superclass decides. Phase two runs show system hardware inventory and scores 30 on
 * a Chassis line. Results are built for the same vendor and type.
 */
package net.dravevan.core.drivers.vendors.metaswitch;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.menu.registry.MetaswitchMenu;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.DriverAnalysisResult;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public final class MetaswitchDiscoveryDriver extends AbstractConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(MetaswitchDiscoveryDriver.class);

    /**
     * Built once from MetaswitchMenu, the same source as MetaswitchSpecification's menu regex, so
     * a device that opens with that menu is recognised here before any command is sent.
     */
    private static final Pattern MENU_PHASE_CHECK = new MetaswitchMenu().getMenuPattern();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return MetaswitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    public DriverAnalysisResult initialDataAnalysis(String initialData, AbstractPromptRegexBuilder prb) {
        // find rather than matches, so the menu may sit anywhere in the initial output, for
        // example after a banner.
        final var matcher = MENU_PHASE_CHECK.matcher(initialData);
        if (matcher.find()) {
            return DriverAnalysisResult.builder()
                    .potential(30)
                    .vendor(DeviceVendor.METASWITCH)
                    .type(DeviceType.PERIMETA_SBC)
                    .build();
        }
        return super.initialDataAnalysis(initialData, prb);
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show system hardware inventory",
                        Matchers.regexp("(?im)^(?-m)\\h*Chassis +\\[(.+?)\\]"),
                        30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.METASWITCH, DeviceType.PERIMETA_SBC);
    }
}
