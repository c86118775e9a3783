package net.dravevan.core.service.discovery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.CliOutputCollectorImpl;
import net.dravevan.core.cli.login.CliAuthenticationException;
import net.dravevan.core.cli.mode.prompts.AbstractModeChangePromptResolver;
import net.dravevan.core.cli.mode.resolvers.LearningModeChangeStateMachine;
import net.dravevan.core.cli.mode.results.SingleCliModeChangeResult;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.cli.prompts.AbstractPromptDefinition;
import net.dravevan.core.configuration.cli.DiscoveryDriverSet;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.cli.DriverAnalysisResult;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.CliConnectException;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.sf.expectit.ExpectIOException;

import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.Port;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;
import software.pritanor.core_api.operation.discovery.data.AuthenticationError;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.ConnectionError;
import software.pritanor.core_api.operation.discovery.data.DeviceCliMode;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoDiscoveryError;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoResult;
import software.pritanor.core_api.operation.discovery.data.ModeSwitchResult;
import software.pritanor.core_api.operation.discovery.data.ServiceCheckResult;
import software.pritanor.core_api.operation.discovery.data.ServiceConnectResult;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Finds how to reach a device and what it is: which SSH or Telnet port answers, which credential
 * logs in, which driver recognises it (vendor, type and model) and how its enable and configure
 * modes are entered.
 */
@RequiredArgsConstructor
public final class DiscoveryService {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryService.class);

    @NonNull
    private final CliConnectionFactoryProvider cliConnectionFactoryProvider;

    public void discover(DiscoveryData discoveryData, CliProperties cliProperties, DiscoveryJobResult result)
            throws IOException, InterruptedException {
        Credential loggedInWith = null;
        DeviceCommandLine cli = null;

        // SSH is tried before Telnet; of each type, only the first port that accepts a session is used
        final List<ConnectorConfig> connectorConfigs = discoveryData.getConnectorConfigs().stream()
                .filter(config -> config.getType() == ConnectorType.SSH || config.getType() == ConnectorType.TELNET)
                .sorted(Comparator.comparing(ConnectorConfig::getType))
                .collect(Collectors.toList());

        connectors:
        for (ConnectorConfig connectorConfig : connectorConfigs) {
            final List<Port> ports = new ArrayList<>(connectorConfig.getPorts());
            ports.sort(Comparator.comparing(Port::getPortNumber));
            for (Port port : ports) {
                final boolean open = cliConnectionFactoryProvider.isPortOpen(discoveryData.getAddress(), port.getPortNumber(),
                        cliProperties.getConnectTimeout());
                result.getServiceCheckResults().add(new ServiceCheckResult(connectorConfig.getType(), connectorConfig.getId(), port,
                        open ? null : ConnectionError.SERVICE_UNAVAILABLE));
                if (!open) {
                    continue;
                }

                final Set<Credential> triedCredentials = new LinkedHashSet<>();
                boolean connected = false;
                for (Credential credential : discoveryData.getCredentials()) {
                    triedCredentials.add(credential);
                    try {
                        cli = cliConnectionFactoryProvider.connect(connectorConfig.getType(), discoveryData.getAddress(), port.getPortNumber(),
                                credential.normalizeCredential(), discoveryData.getNetxmsProxyData(), cliProperties, true);
                        connected = true;
                        loggedInWith = credential;
                        break;
                    } catch (CliAuthenticationException | ExpectIOException e) {
                        log.debug("Login to '{}':'{}' with credential '{}' failed: {}", discoveryData.getAddress(), port.getPortNumber(),
                                credential.getId(), e.getMessage());
                        connected = true;
                    } catch (CliConnectException e) {
                        log.debug("Connection to '{}':'{}' failed: {}", discoveryData.getAddress(), port.getPortNumber(), e.getMessage());
                        break;
                    }
                }

                result.getServiceConnectResults().add(new ServiceConnectResult(connectorConfig.getType(), connectorConfig.getId(), port,
                        connected ? null : ConnectionError.CONNECTION_FAILED));
                if (!connected) {
                    continue;
                }
                result.getAuthenticationResults().add(new AuthenticationResult(connectorConfig.getType(), triedCredentials,
                        loggedInWith == null ? AuthenticationError.AUTHENTICATION_FAILED : null, loggedInWith));
                if (cli != null) {
                    break connectors;
                }
                continue connectors;
            }
        }

        if (cli == null) {
            return;
        }

        try {
            identify(cli, discoveryData, cliProperties, loggedInWith, result);
        } finally {
            result.setRawDeviceOutput(cli.getRawOutput());
            try {
                cli.close();
            } catch (IOException e) {
                log.debug("Closing the session failed: {}", e.getMessage());
            }
        }
    }

    private void identify(DeviceCommandLine cli, DiscoveryData discoveryData, CliProperties cliProperties, Credential credential,
                          DiscoveryJobResult result) throws IOException, InterruptedException {
        final String loginData = cli.getLoginData();

        // phase 1: every driver scores the login data
        final List<Candidate> candidates = new ArrayList<>();
        for (CliDiscoveryDriver driver : DiscoveryDriverSet.INSTANCE.getCliDiscoveryDrivers()) {
            final DriverAnalysisResult initial = driver.initialDataAnalysis(loginData,
                    LearningPromptRegexBuilder.builder().driverSpec(driver.deviceSpecification()).build());
            if (initial.getPotential() > 0) {
                candidates.add(new Candidate(driver, initial));
            }
        }
        candidates.sort(Comparator.comparingInt((Candidate candidate) -> candidate.initial.getPotential()).reversed());

        // phase 2: the candidates run their commands, the best total score wins
        CliDiscoveryDriver bestDriver = null;
        DriverAnalysisResult best = null;
        for (Candidate candidate : candidates) {
            final DriverAnalysisResult analysis = candidate.initial.isDiscovered()
                    ? candidate.initial
                    : interactiveAnalysis(cli, discoveryData, cliProperties, candidate);
            if (analysis != null && analysis.isDiscovered() && (best == null || analysis.getPotential() > best.getPotential())) {
                best = analysis;
                bestDriver = candidate.driver;
                if (bestDriver.excludeOtherDriversOnMatch()) {
                    break;
                }
            }
        }

        if (best == null) {
            result.setDeviceInfoResult(new DeviceInfoResult(null, null, null, DeviceInfoDiscoveryError.UNSUPPORTED_DEVICE));
            return;
        }
        log.debug("Device '{}' discovered as '{}' by '{}'", discoveryData.getAddress(), best, bestDriver.getClass().getSimpleName());
        result.setDeviceInfoResult(new DeviceInfoResult(best.getVendor(), best.getType(), best.getModel(), null));
        result.setModeSwitchResult(discoverModes(cli, discoveryData, bestDriver.deviceSpecification(), credential));
    }

    /**
     * @return null when the session does not show the driver's prompt
     */
    private DriverAnalysisResult interactiveAnalysis(DeviceCommandLine cli, DiscoveryData discoveryData, CliProperties cliProperties,
                                                     Candidate candidate) throws IOException, InterruptedException {
        final DeviceFamilySpecification spec = candidate.driver.deviceSpecification();
        final LearningPromptRegexBuilder prb;
        try {
            prb = LearningPromptRegexBuilder.builder().driverSpec(spec).deviceCli(cli).build();
        } catch (ExpectIOException e) {
            log.debug("Prompt of '{}' not found on '{}'", candidate.driver.getClass().getSimpleName(), discoveryData.getAddress());
            return null;
        }

        final boolean paged = spec.getUsesPagination() == CliPagingUsed.YES
                || (spec.getUsesPagination() == CliPagingUsed.MUST_BE_DISCOVERED && spec.pagingDetectionHook(cli, prb.getFullPromptRegex()));
        final CliOutputCollector oc = new CliOutputCollectorImpl(cli,
                cliProperties.getExpectTimeout(),
                cliProperties.getExpectTimeout(),
                cliProperties.getPaginationSecurityLimit(),
                spec.isDoPromptValidationInDataCollection(),
                cliProperties.getPromptValidationTimeInDataCollection() * spec.getPromptValidationInDataCollectionMultiplier(),
                prb,
                paged ? spec.getPagination() : null,
                spec.getOutputTermination(),
                Collections.singleton(spec.getCommandEchoMatcherFactory()),
                spec.getDriverSpecCommandEchoFormattingHook(),
                null,
                true);
        try {
            return candidate.driver.interactiveAnalysis(cli, discoveryData, candidate.initial, oc, DeviceCliMode.BASE);
        } catch (UnsupportedCommandException | PermissionDeniedException e) {
            log.debug("'{}' does not recognise '{}': {}", candidate.driver.getClass().getSimpleName(), discoveryData.getAddress(), e.getMessage());
            return null;
        }
    }

    /**
     * Tries the enable mode, then the configure mode from it, with the mode change passwords of
     * the request (empty and login password too).
     */
    private ModeSwitchResult discoverModes(DeviceCommandLine cli, DiscoveryData discoveryData, DeviceFamilySpecification spec,
                                           Credential credential) throws IOException, InterruptedException {
        final ModeSwitchResult modeSwitchResult = new ModeSwitchResult();
        final LearningPromptRegexBuilder prb = LearningPromptRegexBuilder.builder().driverSpec(spec).deviceCli(cli).build();
        AbstractPromptDefinition currentPrompt = matches(prb, spec.getEnablePrompt()) ? spec.getEnablePrompt() : spec.getBasePrompt();

        if (spec.isSupportsEnableMode() && spec.getEnablePrompt() != null) {
            modeSwitchResult.setEnableModeTested(true);
            if (currentPrompt == spec.getEnablePrompt()) {
                modeSwitchResult.setDeviceHasEnableMode(true);
                modeSwitchResult.setEnableAuthMethod(CliModeChangeAuthMethod.NONE);
            } else {
                final SingleCliModeChangeResult enable = switchMode(cli, discoveryData, prb, spec.getBasePrompt(), spec.getEnablePrompt(),
                        spec.getEnableCommand().toString(), discoveryData.getEnablePasswords(), credential);
                modeSwitchResult.setDeviceHasEnableMode(enable.isSuccessful());
                modeSwitchResult.setEnableAuthMethod(enable.getAuthMethod());
                modeSwitchResult.setEnablePassword(enable.getModeChangePassword());
                modeSwitchResult.setEnableErrorLog(enable.getModeChangeError());
                if (enable.isSuccessful()) {
                    currentPrompt = spec.getEnablePrompt();
                }
            }
        }

        if (spec.isSupportsConfigureMode() && spec.getConfigurePrompt() != null) {
            modeSwitchResult.setConfigureModeTested(true);
            final SingleCliModeChangeResult configure = switchMode(cli, discoveryData, prb, currentPrompt, spec.getConfigurePrompt(),
                    spec.getConfigureCommand().toString(), discoveryData.getConfigurePasswords(), credential);
            modeSwitchResult.setDeviceHasConfigureMode(configure.isSuccessful());
            modeSwitchResult.setConfigureAuthMethod(configure.getAuthMethod());
            modeSwitchResult.setConfigurePassword(configure.getModeChangePassword());
            modeSwitchResult.setConfigureErrorLog(configure.getModeChangeError());
        }
        return modeSwitchResult;
    }

    private SingleCliModeChangeResult switchMode(DeviceCommandLine cli, DiscoveryData discoveryData, LearningPromptRegexBuilder prb,
                                                 AbstractPromptDefinition source, AbstractPromptDefinition target, String command,
                                                 Set<CliModeChangePassword> candidates, Credential credential)
            throws IOException, InterruptedException {
        return LearningModeChangeStateMachine.builder()
                .deviceAddress(discoveryData.getAddress())
                .loginUsername(credential.getUsername() == null ? "" : credential.getUsername())
                .loginPassword(credential.getPassword())
                .modeChangeCommands(Collections.singleton(command))
                .deviceCli(cli)
                .promptResolver(new AbstractModeChangePromptResolver(prb.getPromptRegexOf(source, false), prb.getPromptRegexOf(target, false)) {
                })
                .candidateModePasswords(candidates == null ? Collections.emptySet() : candidates)
                .build()
                .switchMode();
    }

    private static boolean matches(LearningPromptRegexBuilder prb, AbstractPromptDefinition prompt) {
        return prompt != null && prb.getLearnedPrompt() != null
                && Pattern.compile(prb.getPromptRegexOf(prompt, true)).matcher(prb.getLearnedPrompt()).find();
    }

    @RequiredArgsConstructor
    private static final class Candidate {
        private final CliDiscoveryDriver driver;
        private final DriverAnalysisResult initial;
    }
}
