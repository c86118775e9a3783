/*
 * Recognises an OPNsense firewall during discovery. Initial data such as a login banner is checked
 * first. A version line framed by '|' characters scores 20, and a version followed later by a
 * numbered Shell menu entry scores 10. Any score returns an OPNsense result at once; otherwise the
 * base analysis runs. Phase 2 runs opnsense-version, and the result builder turns its match into a
 * model string.
 */
package net.dravevan.core.drivers.vendors.opnsense;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.drivers.cli.AbstractConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.DriverAnalysisResult;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public final class OpnsenseDiscoveryDriver extends AbstractConfigurableCliDiscoveryDriver {

    private static final Pattern OPN_REGEX_1 = Pattern.compile(
            "(?i)\\|\\h+.+?\\bOPNsense \\d+(?:\\.\\d+){1,3}(?:_\\d+)?\\h+\\|(?s).+"
    );
    /**
     * (?s) lets .+? span lines, so the version and a menu entry such as '8) Shell' may sit on
     * different lines. The trailing .+ needs at least one character after 'Shell'.
     */
    private static final Pattern OPN_REGEX_2 = Pattern.compile(
            "(?is).+?\\bOPNsense \\d+(?:\\.\\d+){1,3}(?:_\\d+)?.+?\\d+\\) Shell.+"
    );

    /**
     * The version group keeps two to four dot-separated numbers and leaves out any _N suffix.
     * Group 2 is the text inside the first parentheses after the version and stays null when none
     * follows.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile(
            "(?i)OPNsense (\\d+(?:\\.\\d+){1,3})(?:_\\d+)?(?:.+?\\((.+?)\\))?"
    );

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    public DeviceFamilySpecification deviceSpecification() {
        return OpnsenseSpecification.getInstance();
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

        int additionalPotential = 0;

        Matcher matcher1 = OPN_REGEX_1.matcher(initialData);
        if (matcher1.find()) {
            additionalPotential += 20;
        }

        Matcher matcher2 = OPN_REGEX_2.matcher(initialData);
        if (matcher2.find()) {
            additionalPotential += 10;
        }

        // Both patterns can hit, giving 30. With neither, the score stays 0 and the decision falls
        // to the base driver.
        if (additionalPotential > 0) {
            return DriverAnalysisResult.builder()
                    .potential(additionalPotential)
                    .vendor(DeviceVendor.OPNSENSE)
                    .type(DeviceType.OPNSENSE)
                    .build();
        }

        return super.initialDataAnalysis(initialData, prb);
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(
                        "opnsense-version", Matchers.regexp(PHASE2_REGEX), 30)
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.OPNSENSE, DeviceType.OPNSENSE) {
            @Override
            public String discoveredModel(MatchResult result) {
                return OpnsenseDiscoveryDriver.this.getModel(result);
            }
        };
    }

    /**
     * For 'OPNsense 24.1.6_2 (amd64)', group 1 is '24.1.6' and group 2 is 'amd64', giving '24.1.6
     * - amd64'. Without parentheses only '24.1.6' is returned. The match must come from
     * PHASE2_REGEX, since the groups are read by index.
     */
    private String getModel(MatchResult r) {
        String version = r.group(1).trim();
        if (r.group(2) != null) {
            String arch = r.group(2).trim();
            return version + " - " + arch;
        }
        return version;
    }
}
