/*
 * Prepares a network scan operation by turning a preset's subnets into scan targets, clearing the
 * preset's earlier scan results and sending one start request to the Core connection of the
 * default zone. addJobs drives the whole flow. It counts the targets as requested on the
 * operation's init info and gathers the enabled connector configs of the default group through the
 * conversion service. It records the targets as sent only if the request went out, and takes them
 * back out of the operation when the send fails.
 */
package net.dravevan.business.core.specific.operation.scan;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config_group.ConnectorConfigGroupRepository;
import net.dravevan.data.repository.job.scan.address_result.ScanAddressResultRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.ConversionService;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.operation.scan.OperationNetworkScanStartRequest;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NetworkScanOperationInitializer {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanOperationInitializer.class);

    @NonNull
    private final ScanTargetsCalculator scanTargetsCalculator;
    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final CoreConnectionRegister coreConnectionRegister;
    @NonNull
    private final RepositoryProvider repoProvider;

    /**
     * Calculates the scan targets from the preset subnets, deletes the previous scan results of the preset
     * and sends a network scan request with the enabled connector configs to the Core of the default zone.
     *
     * @param op to be updated with the new jobs
     */
    public void addJobs(
            final NetworkScanOperation op,
            final ScanPreset preset) {

        log.debug("Adding scan targets to operation '{}'", op);

        final OperationInitInfo initProcessInfo = op.getInitProcessInfo();

        log.debug("Calculating scan target(s)");

        Set<String> scanTargets = scanTargetsCalculator.getScanTargets(preset.getSubnets());

        // An empty result returns before anything is counted, deleted or sent, so the operation's
        // requested and sent counts stay unchanged.
        if (scanTargets.isEmpty()) {
            final String errMessage = "No scan targets calculated";
            log.warn(errMessage);
            return;
        }
        log.trace("Calculated '{}' scan targets", scanTargets.size());

        // Requested is raised by the full target count before the Core is checked; a failed send
        // takes it back through removeJobs, while the missing or disconnected cases below leave it
        // raised with nothing recorded as sent.
        initProcessInfo.incRequested(scanTargets.size());

        // Old results are removed here, before the Core connection is looked up, so they are gone
        // even when the request below is never sent.
        deletePreviousScanResults(preset);

        log.debug("Building request(s)");

        final ConnectorConfigGroupEntity defaultConnectorGroup = this.repoProvider.lookup(ConnectorConfigGroupRepository.class).findDefaultConnectorGroup();
        final Set<ConnectorConfig> connectorConfigs = this.getConnectorConfigs(defaultConnectorGroup);

        if (connectorConfigs.isEmpty()) {
            log.trace("SSH and Telnet configs are disabled, scan will run only to test ping");
        }

        log.debug("Sending request");

        ZoneEntity defaultZone = this.repoProvider.lookup(ZoneRepository.class).findDefaultZone();
        CoreConnection coreConnection = coreConnectionRegister.get(defaultZone.getUuid());

        if (coreConnection == null) {
            log.error("Cannot send discovery request because Core connection not found for zone '{}", defaultZone.getUuid());
        } else if (!coreConnection.isConnected()) {
            log.warn("Cannot send discovery request because Core connection not connected for zone '{}", defaultZone.getUuid());
        } else {
            // True only when this operation follows an earlier one; a first run sends false, so
            // its first connection is not delayed by this option.
            boolean applyInterConnectionDelayOnFirstConnection = op.getPrevOperation() != null;

            ConnectionOptions connectionOptions = new ConnectionOptions();
            connectionOptions.setApplyInterConnectionDelayOnFirstConnection(applyInterConnectionDelayOnFirstConnection);

            OperationNetworkScanStartRequest request = new OperationNetworkScanStartRequest();
            request.setOpId(op.getUuid());
            request.setZoneId(defaultZone.getUuid());
            request.setConnectionOptions(connectionOptions);
            request.setConnectorConfigs(connectorConfigs);
            request.setScanPresetId(preset.getId());
            request.setScanTargets(scanTargets);

            // TODO how about op error events if this doesnt work, how will op progress finish?
            op.createOrUpdateOperationProgress(defaultZone.getUuid(), scanTargets, coreConnection);

            // send reports success as a boolean, and only true records the targets as sent for the
            // default zone.
            boolean sent = coreConnection.send(request);
            if (sent) {
                initProcessInfo.addSent(defaultZone.getUuid(), scanTargets);
            } else {
                // we need to clean done jobs from requested at init job, this will remove the job from op progress and from requested init jobs
                op.removeJobs(scanTargets, defaultZone.getUuid());
            }
        }
    }

    /**
     * Deletes every scan address result stored for the preset, whichever operation produced it.
     */
    private void deletePreviousScanResults(final ScanPreset preset) {
        log.trace("Deleting all scanned devices");
        this.repoProvider.lookup(ScanAddressResultRepository.class).deleteByScanPreset(preset);
    }

    /**
     * Streams the group's configs, keeps those whose enabled flag is true, logs each kept one at
     * trace level and converts it to the API ConnectorConfig; collecting into a Set merges
     * converted configs that are equal, and an empty group yields an empty set.
     */
    private Set<ConnectorConfig> getConnectorConfigs(final ConnectorConfigGroupEntity configGroup) {
        return configGroup.getConnectorConfigs().stream()
                .filter(ConnectorConfigEntity::getEnabled)
                .peek(config -> log.trace("Using '{}' config", config))
                .map(config -> this.conversionService.convert(config, ConnectorConfig.class))
                .collect(Collectors.toSet());
    }
}
