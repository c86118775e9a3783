/*
 * Identifies a device only from the text it prints on connect, and sends no commands. The phase 1
 * configuration supplies an optional prompt check, optional regexes that add potential, and a list
 * of required regexes. The first required regex that matches yields the model, type and vendor
 * through the result builder. The interactive phase returns its input unchanged and every mode
 * check declines. postDiscoveryCleanUp runs before each return of initialDataAnalysis.
 */
package net.dravevan.core.drivers.cli;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;
import net.dravevan.core.service.discovery.DiscoveryData;

import org.slf4j.Logger;

import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public abstract class AbstractConfigurableCliP1DiscoveryDriver implements CliDiscoveryDriver {

    private final Logger log;

    private final DeviceFamilySpecification deviceSpecification;
    private final Phase1Configuration phase1Configuration;
    private final ResultBuilder resultBuilder;

    public AbstractConfigurableCliP1DiscoveryDriver() {
        // The required list is checked by calling the subclass factory directly, before any field
        // is set; a driver without a required list cannot be built.
        if (this.phase1Configuration().getRequiredRegex() == null) {
            throw new IllegalStateException("P1 drivers must have a requiredRegex");
        }

        this.log = this.logger();
        this.deviceSpecification = this.deviceSpecification();
        this.phase1Configuration = this.phase1Configuration();
        this.resultBuilder = this.resultBuilder();
    }

    protected abstract Logger logger();

    protected abstract Phase1Configuration phase1Configuration();

    protected abstract ResultBuilder resultBuilder();

    @Override
    public DriverAnalysisResult initialDataAnalysis(String initialData, AbstractPromptRegexBuilder prb) {
        // Prompt and optional scoring work as in the full configurable driver, but here the
        // required checks are alternatives rather than all being needed.
        int foundPotential = 0;

        // CHECK PROMPT

        if (this.phase1Configuration.isCheckPrompt()) {
            log.trace("Checking prompt");

            Matcher matcher = Pattern.compile(prb.getFullPromptRegex()).matcher(initialData);

            if (matcher.find()) {
                foundPotential += this.phase1Configuration.getPromptPotential();
            } else {
                // prompt mismatch, no other checks will be done

                this.postDiscoveryCleanUp();

                return DriverAnalysisResult.builder()
                        .potential(0)
                        .build();
            }
        }

        // OPTIONAL REGEX CHECK

        log.trace("Checking optional regex match");
        if (this.phase1Configuration.getOptionalRegex() != null) {
            for (Phase1Configuration.P1RegexCheck optionalCheck : this.phase1Configuration.getOptionalRegex()) {
                Matcher matcher = optionalCheck.getRegex().matcher(initialData);

                if (matcher.find()) {
                    foundPotential += optionalCheck.getPotentialOnMatch();
                }
            }
        }

        // REQUIRED REGEX CHECK

        log.trace("Checking required regex match");
        // Required checks are tried in order, and the first one found decides the result, so later
        // ones are not tried. With prompt potential 10, an optional match worth 5 and a first
        // matching required check worth 20, the result is 35, with model, type and vendor set.
        for (Phase1Configuration.P1RegexCheck check : this.phase1Configuration.getRequiredRegex()) {
            Matcher matcher = check.getRegex().matcher(initialData);

            if (matcher.find()) {
                // The model is read from the groups of the match that succeeded, and the type is
                // derived from that model.
                String model = resultBuilder.discoveredModel(matcher.toMatchResult());
                DeviceType type = resultBuilder.discoveredType(model);
                DeviceVendor vendor = resultBuilder.discoveredVendor();

                foundPotential += check.getPotentialOnMatch();

                this.postDiscoveryCleanUp();

                return DriverAnalysisResult.builder()
                        .potential(foundPotential)
                        .vendor(vendor)
                        .type(type)
                        .model(model)
                        .build();
            }
        }

        // NO REQUIRED REGEX MATCHED, SO SHORTCUT

        this.postDiscoveryCleanUp();

        return DriverAnalysisResult.builder()
                .potential(0)
                .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // not needed in P1 discovery
        return false;
    }

    @Override
    public boolean requiresEnableMode() {
        // not needed in P1 discovery
        return false;
    }

    @Override
    public boolean postEnableCheck(String newPrompt) {
        // not needed in P1 discovery
        return false;
    }

    @Override
    public boolean requiresConfigureMode() {
        // not needed in P1 discovery
        return false;
    }

    @Override
    public boolean postConfigureCheck(String newPrompt) {
        // not needed in P1 discovery
        return false;
    }

    /**
     * The previous analysis is returned unchanged, so the phase 1 result reaches the caller as it
     * is and no command runs on the session.
     */
    @Override
    public DriverAnalysisResult interactiveAnalysis(DeviceCommandLine cli, DiscoveryData device,
            DriverAnalysisResult previousAnalysis, CliOutputCollector oc,
            DeviceCliMode assumedCliMode) {
        // no interactive analysis needed, everything is done in P1

        return previousAnalysis;
    }

    /**
     * Reports 0 because this driver adds nothing in the interactive phase.
     */
    @Override
    public int maxInteractivePotential() {
        // not needed

        return 0;
    }

    @Override
    public boolean excludeOtherDriversOnMatch() {
        // other P1 drivers can still match

        return false;
    }

    protected void postDiscoveryCleanUp() {
        // default implementation does nothing
    }
}
