/*
 * Contract for a driver that recognises a device over CLI in two phases: initialDataAnalysis
 * scores the text seen on connect, and interactiveAnalysis runs commands on the session and builds
 * on the previous result. The other methods say which modes a driver needs, check the prompt after
 * entering each mode, bound the interactive score and say whether a match rules out other drivers.
 */
package net.dravevan.core.drivers.cli;

import java.io.IOException;

import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;
import net.dravevan.core.service.discovery.DiscoveryData;

import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;

public interface CliDiscoveryDriver {

    DeviceFamilySpecification deviceSpecification();

    // DISCOVERY METHODS

    DriverAnalysisResult initialDataAnalysis(String initialData, AbstractPromptRegexBuilder prb);

    boolean serverIdentityCheck(String identity);

    DriverAnalysisResult interactiveAnalysis(
            DeviceCommandLine cli,
            DiscoveryData discoveryData,
            DriverAnalysisResult previousAnalysis,
            CliOutputCollector oc,
            DeviceCliMode assumedCliMode) throws IOException, InterruptedException;

    int maxInteractivePotential();

    boolean requiresEnableMode();

    boolean postEnableCheck(String newPrompt);

    boolean requiresConfigureMode();

    boolean postConfigureCheck(String newPrompt);

    boolean excludeOtherDriversOnMatch();

}
