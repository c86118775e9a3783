/*
 * Scores how well a device on a CLI session fits one driver. A subclass supplies the phase 1 and
 * phase 2 configurations and a result builder through abstract factory methods, and the
 * constructor reads each of them once. Phase 1, initialDataAnalysis, checks only the text the
 * device printed on connect and returns a potential. Phase 2, interactiveAnalysis, can enter a CLI
 * section, then runs each configured command through the output collector and removes pagination.
 * It keeps the model, type and vendor from the highest-potential matching check. Subclasses may
 * override the pre hook, the discovery hook and the clean-up hook to change the phase 2 flow.
 */
package net.dravevan.core.drivers.cli;

import java.io.IOException;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.CollectionResult;
import net.dravevan.core.cli.interaction.Command;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.cli.section.CliSectionChangeHandler;
import net.dravevan.core.cli.section.CliSectionChangeResult;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;
import net.dravevan.core.service.discovery.DiscoveryData;

import org.slf4j.Logger;

import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public abstract class AbstractConfigurableCliDiscoveryDriver implements CliDiscoveryDriver {

    private final Logger log = logger();

    private final DeviceFamilySpecification deviceSpecification;
    private final Phase1Configuration phase1Configuration;
    /**
     * Highest potential any single phase 2 check can add, or null when the check list is empty; it
     * is an Integer rather than an int so that the empty case can be held.
     */
    private final Integer driverMaxP2Potential;
    private final Phase2Configuration phase2Configuration;
    private final ResultBuilder resultBuilder;

    protected AbstractConfigurableCliDiscoveryDriver() {
        this.deviceSpecification = deviceSpecification();

        this.phase1Configuration = phase1Configuration();

        this.phase2Configuration = phase2Configuration();
        // For checks worth 10, 25 and 15 the maximum is 25; an empty list gives an empty
        // OptionalInt, which is stored as null below.
        OptionalInt max = phase2Configuration.getP2checks().stream().mapToInt(Phase2Configuration.P2Check::getPotentialOnMatch).max();
        this.driverMaxP2Potential = (max.isPresent() ? max.getAsInt() : null);

        this.resultBuilder = resultBuilder();
    }

    protected abstract Logger logger();

    protected abstract Phase1Configuration phase1Configuration();

    protected abstract Phase2Configuration phase2Configuration();

    protected abstract ResultBuilder resultBuilder();

    @Override
    public DriverAnalysisResult initialDataAnalysis(String initialData, AbstractPromptRegexBuilder prb) {
        // Potential accumulates over the prompt, optional and required checks; a failed prompt or
        // required check returns 0 rather than the partial sum.
        int foundPotential = 0;

        // CHECK PROMPT

        if (this.phase1Configuration.isCheckPrompt()) {
            log.trace("Checking prompt");

            // The builder's prompt regex is compiled on each call, and because find is used it may
            // match anywhere in the initial data.
            Matcher matcher = Pattern.compile(prb.getFullPromptRegex()).matcher(initialData);

            if (matcher.find()) {
                foundPotential += this.phase1Configuration.getPromptPotential();
            } else {
                // prompt mismatch, so no other checks can be done
                return DriverAnalysisResult.builder()
                        .potential(0)
                        .build();
            }
        }

        // OPTIONAL REGEX CHECK

        log.trace("Checking optional regex match");
        if (this.phase1Configuration.getOptionalRegex() != null) {
            // Optional checks only add: each matching regex adds its potential and a miss costs
            // nothing.
            for (Phase1Configuration.P1RegexCheck optionalCheck : this.phase1Configuration.getOptionalRegex()) {
                Matcher matcher = optionalCheck.getRegex().matcher(initialData);

                if (matcher.find()) {
                    foundPotential += optionalCheck.getPotentialOnMatch();
                }
            }
        }

        // REQUIRED REGEX CHECK

        log.trace("Checking required regex match");
        if (this.phase1Configuration.getRequiredRegex() != null) {
            // Every required regex must match, and the first miss discards what was gathered. With
            // prompt potential 10, one matching optional check worth 5 and two required checks
            // worth 20 each, the result is 55 if both match and 0 if the second misses.
            for (Phase1Configuration.P1RegexCheck requiredCheck : this.phase1Configuration.getRequiredRegex()) {
                Matcher matcher = requiredCheck.getRegex().matcher(initialData);

                if (matcher.find()) {
                    foundPotential += requiredCheck.getPotentialOnMatch();
                } else {
                    // required regex not matched
                    return DriverAnalysisResult.builder()
                            .potential(0)
                            .build();
                }
            }
        }

        // ALL CHECKS DONE

        return DriverAnalysisResult.builder()
                .potential(foundPotential)
                .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        return false;
    }

    @Override
    public boolean requiresEnableMode() {
        // needs enable or not
        return this.phase2Configuration.isRequiresEnable();
    }

    @Override
    public boolean postEnableCheck(String newPrompt) {
        // Both gates return false when the device family has no enable mode or no enable prompt,
        // so a prompt counts as enable mode only when the family's enable prompt regex is found in
        // it.
        if (!this.deviceSpecification.isSupportsEnableMode()) {
            return false;
        }

        if (this.deviceSpecification.getEnablePrompt() == null) {
            return false;
        }

        return Pattern.compile(this.deviceSpecification.getEnablePrompt().getPromptRegex()).matcher(newPrompt).find();
    }

    @Override
    public boolean requiresConfigureMode() {
        return this.phase2Configuration.isRequiresConfigure();
    }

    @Override
    public boolean postConfigureCheck(String newPrompt) {
        // Same gating as postEnableCheck, using the family's configure mode flag and configure
        // prompt regex.
        if (!this.deviceSpecification.isSupportsConfigureMode()) {
            return false;
        }

        if (this.deviceSpecification.getConfigurePrompt() == null) {
            return false;
        }

        return Pattern.compile(this.deviceSpecification.getConfigurePrompt().getPromptRegex()).matcher(newPrompt).find();
    }

    @Override
    public DriverAnalysisResult interactiveAnalysis(DeviceCommandLine cli, DiscoveryData discoveryData,
            DriverAnalysisResult previousAnalysis, CliOutputCollector oc,
            DeviceCliMode assumedCliMode) throws IOException, InterruptedException {
        // already analyzed

        if (previousAnalysis.isDiscovered()) {
            // A result already marked discovered is passed through untouched; no hook and no
            // clean-up runs for it.
            return previousAnalysis;
        }

        // PRE HOOK

        this.preDiscoveryHook(cli);

        // HOOK

        DriverAnalysisResult hookResult = this.discoveryHook(oc, previousAnalysis.getPotential(), discoveryData);

        // A non-null result from the discovery hook replaces the whole configured check loop, but
        // clean-up still runs before it is returned.
        if (hookResult != null) {

            // CLEAN UP

            this.postDiscoveryCleanUp();

            return hookResult;
        }

        // INIT

        CliSectionChangeHandler sectionHandler = null;

        String model = null;
        DeviceType type = null;
        DeviceVendor vendor = null;
        // Best potential kept so far; a later matcher check must beat it strictly to replace the
        // model, type and vendor.
        int matchedPotential = 0;

        // Holds the last unsupported-command or permission error from the check loop; it is
        // rethrown only if no complete result was found.
        IOException commandError = null;

        // CLI SECTION CHANGE ENTER

        if (this.phase2Configuration.getCliSectionSpec() != null) {
            sectionHandler = new CliSectionChangeHandler(cli, this.deviceSpecification, assumedCliMode);

            // getOne of the section spec is what enterSection receives and what the exceptions
            // below carry; getTwo goes to exitSection after the loop.
            CliSectionChangeResult r = sectionHandler.enterSection(this.phase2Configuration.getCliSectionSpec().getOne());

            if (!r.isSuccessful()) {
                // failed to enter CLI section, no point in checking

                this.postDiscoveryCleanUp();

                // Clean-up has already run, so the two known failures surface as exceptions naming
                // the section command, and any other failure scores 0.
                if (r.getError() == CliSectionChangeResult.Error.COMMAND_NOT_SUPPORTED) {
                    throw new UnsupportedCommandException("CLI section change command not supported", this.phase2Configuration.getCliSectionSpec().getOne());

                } else if (r.getError() == CliSectionChangeResult.Error.PERMISSION_DENIED) {
                    throw new PermissionDeniedException("Permission denied to CLI section change command", this.phase2Configuration.getCliSectionSpec().getOne());

                } else {
                    // unknown
                    return DriverAnalysisResult.builder()
                            .potential(0)
                            .build();
                }
            }
        }

        // CHECK LOOP

        for (Phase2Configuration.P2Check p2check : this.phase2Configuration.getP2checks()) {
            try {
                if (p2check.getMatcher() != null) {
                    // CASE - parse model and require additional regex matching

                    String commandOutput = this.getOutputOf(oc, p2check.getCommand());

                    // The returned Result is also a regex match result, and the result builder
                    // reads the model from it.
                    Result r = p2check.getMatcher().matches(commandOutput, false);

                    // Only a successful match worth more than the current best can take over. If
                    // two checks worth 20 both match, the first one keeps the result; a later
                    // match worth 30 would replace it.
                    if (r.isSuccessful() && (p2check.getPotentialOnMatch() > matchedPotential)) {
                        boolean shouldSetResult;

                        // check if specific match is required

                        if (p2check.getRequiredRegex() == null) {
                            shouldSetResult = true;

                        } else if (p2check.getRequiredRegex().matcher(commandOutput).find()) {
                            shouldSetResult = true;

                        } else {
                            shouldSetResult = false;
                        }

                        if (shouldSetResult) {
                            model = this.resultBuilder.discoveredModel(r);
                            type = this.resultBuilder.discoveredType(model);
                            vendor = this.resultBuilder.discoveredVendor();
                            matchedPotential = p2check.getPotentialOnMatch();
                        }
                    }

                } else {
                    // CASE - just match command output

                    String commandOutput = this.getOutputOf(oc, p2check.getCommand());

                    // Checks without a matcher act as gates: if their required regex is not found
                    // in the output, any result kept so far is cleared and the remaining checks
                    // are skipped.
                    if (p2check.getRequiredRegex().matcher(commandOutput).find()) {
                        // all good
                    } else {
                        // command output not compatible, clean up and return 0

                        model = null;
                        type = null;
                        vendor = null;
                        matchedPotential = 0;

                        break;
                    }
                }
            } catch (UnsupportedCommandException | PermissionDeniedException e) {
                // A check whose command is refused is logged and skipped, and the loop goes on
                // with the next check.
                log.debug("Command output retrieval error on '{}', driver '{}', error '{}'",
                        discoveryData.getAddress(), this.getClass().getSimpleName(), e.getMessage());

                commandError = e;
            }
        }

        // CLI SECTION CHANGE EXIT

        if (this.phase2Configuration.getCliSectionSpec() != null) {
            // sectionHandler was created above under the same condition, so it is set here; the
            // section is left before clean-up and before the result is built.
            sectionHandler.exitSection(this.phase2Configuration.getCliSectionSpec().getTwo());
        }

        // POST CLEANUP HOOK

        this.postDiscoveryCleanUp();

        // RESULT

        if ((model == null) || (type == null) || (vendor == null)) {

            // A result needs all three of model, type and vendor. Without them, a remembered
            // command error is thrown so the caller can tell a refusal from a mismatch; otherwise
            // the potential is 0.
            if (commandError != null) {
                throw commandError;
            } else {
                return DriverAnalysisResult.builder()
                        .potential(0)
                        .build();
            }
        }

        // The phase 2 potential adds to the phase 1 score carried in previousAnalysis; for
        // example, 35 plus a best check worth 25 gives 60.
        return DriverAnalysisResult.builder()
                .potential(previousAnalysis.getPotential() + matchedPotential)
                .vendor(vendor)
                .type(type)
                .model(model)
                .build();
    }

    @Override
    public int maxInteractivePotential() {
        // An empty check list is the case in which the cached maximum is null, so this throws
        // instead of unboxing it; a subclass with no checks must override this method.
        if (this.phase2Configuration.getP2checks().isEmpty()) {
            throw new IllegalStateException("Driver did not supply P2 checks and did not override max P2 potential");
        }

        return this.driverMaxP2Potential;
    }

    @Override
    public boolean excludeOtherDriversOnMatch() {
        return false;
    }

    protected void preDiscoveryHook(DeviceCommandLine cli) throws IOException {
        // default implementation does nothing
    }

    /**
     * Returning a non-null result ends interactive analysis with that result; null lets the
     * configured checks run.
     */
    protected DriverAnalysisResult discoveryHook(CliOutputCollector oc, int previousPotential, DiscoveryData discoveryData)
            throws IOException, InterruptedException {
        // default implementation does nothing, but should be overridden in special cases
        return null;
    }

    protected void postDiscoveryCleanUp() {
        // default implementation does nothing
    }

    /**
     * Runs one command through the collector and, when the device family defines a pagination
     * remover, passes the text through it before any regex sees it.
     */
    private String getOutputOf(CliOutputCollector oc, String command) throws IOException, InterruptedException {
        CollectionResult collectionResult = oc.getOutputOf(Command.of(command));

        String output = collectionResult.getOutput();

        if (this.deviceSpecification.getPaginationRemover() != null) {
            output = this.deviceSpecification.getPaginationRemover().removePagination(output);
        }

        return output;
    }
}
