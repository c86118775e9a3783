package net.dravevan.core.service.push;

import java.io.IOException;
import java.util.Collections;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.interaction.CliOutputCollector;
import net.dravevan.core.cli.interaction.CliOutputCollectorImpl;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.configuration.cli.BackupDriverSet;
import net.dravevan.core.configuration.cli.DiscoveryDriverSet;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.ModeChangeServiceHelper;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.core_api.operation.push.PushJobResult;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Pushes commands to a device over its CLI, in the modes the push preset requires, and keeps each
 * command's output. A command the device refuses keeps the device's answer as its output.
 */
@RequiredArgsConstructor
public final class CliConfigPushService {

    private static final Logger log = LoggerFactory.getLogger(CliConfigPushService.class);

    @NonNull
    private final CliConnectionFactoryProvider cliConnectionFactoryProvider;

    /**
     * A failure to reach, log in or change mode is reported as the result's runtime error.
     */
    public void push(PushData pushData, CliProperties cliProperties, PushJobResult result) throws IOException, InterruptedException {
        final DeviceFamilySpecification spec = specificationOf(pushData.getDeviceType());
        if (spec == null) {
            result.setRuntimeError("No CLI specification for device type " + pushData.getDeviceType());
            return;
        }

        final DeviceCommandLine cli = cliConnectionFactoryProvider.connect(pushData.getConnectorType(), pushData.getAddress(), pushData.getPort(),
                pushData.getCredentials(), pushData.getNetxmsProxyData(), cliProperties, false);
        try {
            spec.resolveLoginMenu(cli, cli.getLoginData());

            final LearningPromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                    .driverSpec(spec)
                    .deviceCli(pushData.getPromptMatchingMode() == PromptMatchingMode.SIMPLE ? null : cli)
                    .build();

            final boolean paged = spec.getUsesPagination() == CliPagingUsed.YES
                    || (spec.getUsesPagination() == CliPagingUsed.MUST_BE_DISCOVERED && spec.pagingDetectionHook(cli, prb.getFullPromptRegex()));

            final ModeChangeServiceHelper.ModeChangeMessage modeChange = new ModeChangeServiceHelper(cli, pushData, prb, spec, true)
                    .changeMode(Boolean.TRUE.equals(pushData.getRequiresEnableMode()), Boolean.TRUE.equals(pushData.getRequiresConfigureMode()));
            if (modeChange != ModeChangeServiceHelper.ModeChangeMessage.SUCCESSFUL) {
                result.setRuntimeError("Mode change failed: " + modeChange);
                return;
            }

            final int timeout = pushData.getTimeout() > 0 ? pushData.getTimeout() * 1000 : cliProperties.getExpectTimeout();
            final CliOutputCollector oc = new CliOutputCollectorImpl(cli,
                    timeout,
                    timeout,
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

            for (String command : pushData.getCommands().split("\\r?\\n")) {
                if (command.isBlank()) {
                    continue;
                }
                String output;
                try {
                    output = oc.getOutputOf(command).getOutput();
                } catch (UnsupportedCommandException e) {
                    output = e.getOutput();
                } catch (PermissionDeniedException e) {
                    output = e.getOutput();
                }
                result.getOutputs().add(new PushJobResult.CommandOutput(command, output));
            }
        } finally {
            result.setRawDeviceOutput(cli.getRawOutput());
            try {
                cli.close();
            } catch (IOException e) {
                log.debug("Closing the session failed: {}", e.getMessage());
            }
        }
    }

    /**
     * @return the specification of the drivers that handle the type, null when none does
     */
    static DeviceFamilySpecification specificationOf(DeviceType deviceType) {
        final CliBackupDriver backupDriver = BackupDriverSet.INSTANCE.getCliBackupDriver(deviceType);
        if (backupDriver != null) {
            return backupDriver.deviceSpecification();
        }
        for (CliDiscoveryDriver driver : DiscoveryDriverSet.INSTANCE.getCliDiscoveryDrivers()) {
            if (driver.deviceSpecification().getCompatibleDeviceTypes().contains(deviceType)) {
                return driver.deviceSpecification();
            }
        }
        return null;
    }
}
