/*
 * Scores how likely a CLI session belongs to an OcNOS switch, using two phases that the base
 * discovery driver runs. Phase 1 weighs the prompt and searches for the OcNOS banner text. Phase 2
 * runs show version, expects a hardware model line and looks for the same banner text again. On a
 * hit, the result builder labels the device with the OcNOS vendor and switch type.
 */
package net.dravevan.core.drivers.vendors.ocnos;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public final class OcnosDiscoveryDriver extends AbstractConfigurableCliDiscoveryDriver {

    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("OcNOS");
    /**
     * The possessive group takes the rest of the line after 'Hardware Model: '. The $ in multiline
     * mode then requires a line end, so 'Hardware Model: X-100' followed by a newline gives group
     * 1 'X-100'.
     */
    private static final Pattern PHASE2_PATTERN_1 = Pattern.compile(
            "Hardware Model: (.++)(?m)$(?-m)"
    );

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return OcnosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp(PHASE2_PATTERN_1), 30, PHASE1_PATTERN_1))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.OCNOS, DeviceType.OCNOS_SWITCH);
    }
}
