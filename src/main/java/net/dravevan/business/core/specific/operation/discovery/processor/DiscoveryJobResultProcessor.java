/*
 * Turns one discovery job result into database state for its device. process looks the device up
 * by UUID and, unless the job reports a runtime error, calls processResult. processResult first
 * deletes the device's connections and credential usages. It then either rebuilds connections from
 * successful authentications through getConnectData and getCredentials and refreshes the device
 * info, or, for an unsupported device, clears that info. Afterwards process resets the device
 * state, may save a history job, and files the UUID as failed or successful in the shared
 * operation context.
 */
package net.dravevan.business.core.specific.operation.discovery.processor;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.specific.AbstractJobResultProcessor;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.ProcessingError;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperationResult;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.DeviceState;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.connector.connector_config.ConnectorConfigRepository;
import net.dravevan.data.repository.connector.port.PortRepository;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;
import net.dravevan.data.repository.credentials.device_credentials_usage.DeviceCredentialUsageRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.repository.device.device_connection.DeviceConnectionRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.output_group_device.OutputGroupDeviceRepository;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoDiscoveryError;
import software.pritanor.core_api.operation.discovery.data.DeviceInfoResult;
import software.pritanor.core_api.operation.discovery.data.ModeSwitchResult;
import software.pritanor.core_api.operation.discovery.data.ServiceConnectResult;
import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.DeviceCredentialMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;

@Slf4j
public class DiscoveryJobResultProcessor extends AbstractJobResultProcessor {

    /**
     * Used only to drop the device's previous credential usages before new ones are saved, so
     * usage records reflect the latest discovery alone.
     */
    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;
    /**
     * Loads credential records by identity in getCredentials; credentialMapper then turns each
     * loaded record into an entity.
     */
    @NonNull
    private final DeviceCredentialDatabaseService deviceCredentialDatabaseService;
    @NonNull
    private final DeviceCredentialMapper credentialMapper;

    /**
     * The first two arguments go to the parent, and this class then reads them as
     * repositoryProvider and deviceHistoryJobProducer.
     */
    public DiscoveryJobResultProcessor(RepositoryProvider repositoryProvider,
                                       DeviceHistoryJobProducer deviceHistoryJobProducer,
                                       DeviceCredentialDatabaseService deviceCredentialDatabaseService,
                                       DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService,
                                       DeviceCredentialMapper credentialMapper) {
        super(repositoryProvider, deviceHistoryJobProducer);

        this.deviceCredentialUsageDatabaseService = deviceCredentialUsageDatabaseService;
        this.deviceCredentialDatabaseService = deviceCredentialDatabaseService;

        this.credentialMapper = credentialMapper;
    }

    /**
     * All database work for one result runs under one transaction. processResult runs only when
     * the device exists and the runtime error is null or empty. With a runtime error the stored
     * connections stay untouched, but the device state is still reset and a history job may still
     * be written. The returned result holds the device (null if not found), the history job (null
     * unless shouldCreateHistoryJob and the device exists) and any processing error.
     */
    @Transactional
    public DiscoveryProcessingResult process(DiscoveryJobResult discoveryJobResult, DiscoveryOperationResult context, boolean shouldCreateHistoryJob) {
        String deviceUuid = discoveryJobResult.getDeviceUuid();

        ProcessingError error = null;
        DeviceHistoryJobEntity historyJob = null;

        DeviceEntity device = repositoryProvider.lookup(DeviceRepository.class).findByUuid(deviceUuid);

        // A missing device yields an error whose job ID is the device UUID. No history job is
        // possible without a device, but the UUID still lands in the failed list below.
        if (device == null) {
            String reason = "Device not found in database";

            log.debug(reason);

            error = ProcessingError.builder()
                    .jobId(deviceUuid)
                    .error(reason).build();
        } else if (discoveryJobResult.getRuntimeError() == null || discoveryJobResult.getRuntimeError().isEmpty()) {// no runtime error reported for the job
            error = processResult(discoveryJobResult, device);
        }

        // State is reset to NONE for every found device whatever the outcome, including runtime
        // and processing errors.
        if (device != null) {
            device.setDeviceState(DeviceState.NONE);

            // The history job receives the processing error, if any, so it records the failure
            // text instead of the raw result.
            if (shouldCreateHistoryJob) {
                historyJob = createDeviceHistoryJob(device, discoveryJobResult, error);
            }
        }

        // At most one branch applies, tested in this order: runtime error, processing error,
        // neither discovered nor denied, discovered. Example: discovered false and denied true
        // reaches no branch, so the device is counted neither failed nor successful. Discovered
        // true with a processing error counts as failed.
        if (discoveryJobResult.getRuntimeError() != null && !discoveryJobResult.getRuntimeError().isEmpty()) {
            log.warn("Discovery failed in Core, device '{}' runtime error '{}'", deviceUuid, discoveryJobResult.getRuntimeError());

            context.addFailedJob(deviceUuid);
        } else if (error != null) {
            log.warn("Discovery result processing failed in Dravevan, device '{}' error '{}'", deviceUuid, error.getError());

            context.addFailedJob(deviceUuid);
        } else if (!discoveryJobResult.isDiscovered() && !discoveryJobResult.isDenied()) {
            log.debug("Discovery failed '{}'", deviceUuid);

            context.addFailedJob(deviceUuid);
        } else if (discoveryJobResult.isDiscovered()) {
            log.debug("Discovery succeed '{}'", deviceUuid);

            context.addSuccessfulJob(deviceUuid);
        }

        return DiscoveryProcessingResult.builder()
                .device(device)
                .historyJob(historyJob)
                .processingError(error).build();
    }

    /**
     * The deletes run for every result that gets here, discovered or not, so a failed discovery
     * leaves the device with no connections and no credential usages. Returns null on success, or
     * an error when a discovered result produced no saved connection.
     */
    private ProcessingError processResult(DiscoveryJobResult result, DeviceEntity device) {
        int deletedConnectionCount = repositoryProvider.lookup(DeviceConnectionRepository.class).deleteAllByDevice(device);

        log.trace("Deleted '{}' device connection(s)", deletedConnectionCount);

        // Wrapped in a one-element list because the service deletes by a list of device
        // identities; only this device's usages go.
        long deletedCredentialsUsageCount = deviceCredentialUsageDatabaseService
                .deleteAllByDeviceIdentityIn(Collections.singletonList(Identity.of(device.getId())))
                .getData();

        log.trace("Deleted '{}' device's credential usage(s)", deletedCredentialsUsageCount);

        ProcessingError error = null;

        if (result.isDiscovered()) {
            int createdConnectionCount = createConnections(result, device);

            // Zero means no connection could be saved, for example because lookups in
            // getConnectData, getCredentials or for mode-change passwords came back empty. Device
            // info is then left unchanged. Example: a single successful SSH authentication whose
            // port ID no longer exists gives a count of 0 and this error.
            if (createdConnectionCount > 0) {
                updateDeviceInfo(device, result);
            } else {
                String reason = "Failed due to some entity used to successfully discover the device has been" +
                        " deleted during discovery";

                log.warn(reason);

                error = ProcessingError.builder()
                        .jobId(device.getUuid())
                        .error(reason)
                        .build();
            }
        } else {
            DeviceInfoResult deviceInfoResult = result.getDeviceInfoResult();

            // Only UNSUPPORTED_DEVICE clears the stored vendor, type and model; other info errors,
            // or a denied result, keep the previous values. The cleared values are then copied to
            // this device's output group rows, as updateDeviceInfo does on success.
            if (deviceInfoResult != null && deviceInfoResult.getError() != null &&
                    DeviceInfoDiscoveryError.UNSUPPORTED_DEVICE == deviceInfoResult.getError()) {
                log.trace("Discovery failed due to unsupported device, clearing current device info");

                device.clearInfo();

                repositoryProvider.lookup(OutputGroupDeviceRepository.class).update(device.getId(),
                        device.getVendor(),
                        device.getType(),
                        device.getModel()
                );
            }
        }

        return error;
    }

    /**
     * Handles each distinct successful authentication, meaning one with a null error, once;
     * collecting to a Set drops duplicates by equality. Returns the sum of connections saved over
     * all authentications. Example: an SSH authentication with a missing port, plus a TELNET
     * authentication whose credential resolves and saves one connection, gives 0 + 1 = 1.
     */
    private int createConnections(DiscoveryJobResult jobResult, DeviceEntity device) {
        log.trace("Creating new device connection(s)");
        log.trace("Looking for successful authentication(s) in '{}' auth result(s)",
                jobResult.getAuthenticationResults().size());

        Set<AuthenticationResult> successfulAuthentications = jobResult.getAuthenticationResults().stream()
                .filter(auth -> Objects.isNull(auth.getError()))
                .peek(auth -> log.trace("Found '{}'", auth))
                .collect(Collectors.toSet());

        int connectionCreatedCountTotal = 0;

        for (AuthenticationResult successfulAuthResult : successfulAuthentications) {
            log.trace("Creating connection for '{}'", successfulAuthResult.getType());

            // getConnectData throws IllegalArgumentException unless exactly one error-free service
            // connect result has this type, which ends the loop and process. A null return means
            // the port or config is gone, so this authentication is skipped, usage records
            // included.
            ConnectData connectData = getConnectData(successfulAuthResult.getType(), jobResult.getServiceConnectResults());

            if (connectData == null) {
                continue;
            }

            Credential credential = successfulAuthResult.getDiscoverySuccessfulCredential();

            // A null discovery credential means no connection for this authentication, but its
            // tried credentials are still recorded below. A credential that does not resolve skips
            // both.
            if (credential != null) {
                Set<DeviceCredentialEntity> deviceCredentials = getCredentials(Collections.singleton(credential));

                if (deviceCredentials.isEmpty()) {
                    continue;
                }

                int connectionCreatedCount = createConnections(device, connectData.port, connectData.connectorConfig,
                        deviceCredentials, jobResult.getModeSwitchResult(), jobResult);

                connectionCreatedCountTotal += connectionCreatedCount;
            }

            // we want to keep that info about the credentials we've used during successful discovery

            Set<DeviceCredentialEntity> usedCredentials = getCredentials(successfulAuthResult.getCredentials());

            // Usage records link every credential the authentication lists to the device and
            // connector config, however many connections were created. Because processResult
            // deleted the old usages first, these replace them rather than add to them.
            if (!usedCredentials.isEmpty()) {
                repositoryProvider.lookup(DeviceCredentialUsageRepository.class).saveAll(
                        usedCredentials.stream()
                                .map(deviceCredential -> new DeviceCredentialUsageEntity(deviceCredential, device,
                                        connectData.connectorConfig)
                                ).collect(Collectors.toSet())
                );
            }
        }

        return connectionCreatedCountTotal;
    }

    /**
     * Builds and saves one connection per resolved credential, all sharing the device's group, the
     * port and the connector config. Mode-change settings come from the job's ModeSwitchResult. If
     * a needed enable or configure password ID no longer resolves, that credential's connection is
     * skipped instead of being saved without it. Returns the number saved, from 0 to
     * deviceCredentials.size().
     */
    private int createConnections(DeviceEntity device,
                                   PortEntity port,
                                   ConnectorConfigEntity connectorConfig,
                                   Set<DeviceCredentialEntity> deviceCredentials,
                                   ModeSwitchResult modeSwitchResult,
                                   DiscoveryJobResult jobResult) {
        log.trace("Creating '{}' device connection(s) for '{}'", deviceCredentials.size(), connectorConfig.getType());

        int connectionCreatedCount = 0;

        for (DeviceCredentialEntity dc : deviceCredentials) {
            log.trace("Creating connection using '{}' ", dc);

            DeviceConnectionEntity connection = new DeviceConnectionEntity();

            connection.setGroup(device.getGroup());
            connection.setDevice(device);
            connection.setPort(port);
            connection.setConnectorConfig(connectorConfig);
            connection.setDeviceCredential(dc);

            // mode change setup is skipped for a username-only credential over telnet with login password mode change
            if (!isTelnet(connectorConfig) || !modeChangeIsLoginPassword(jobResult) || !credentialIsUsernameOnly(dc)) {
                if (modeSwitchResult.deviceHasEnableMode()) {
                    CliModeChangeAuthMethod enableAuthMethod = modeSwitchResult.getEnableAuthMethod();

                    log.trace("Setting enable password for auth method '{}'", enableAuthMethod);

                    connection.setEnableModeChangeAuthMethod(enableAuthMethod);

                    // Only MODE_CHANGE_PASSWORD needs a stored password; any other method is kept
                    // on the connection as the method alone.
                    if (CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD == enableAuthMethod) {
                        Long epId = modeSwitchResult.getEnablePassword().getId();

                        log.trace("Looking for enable password with ID '{}'", epId);

                        CliModeChangePasswordEntity ep = repositoryProvider.lookup(CliModeChangePasswordRepository.class).findById(epId);

                        if (ep == null) {
                            log.debug("Enable password not found in database");
                            // continue skips both the save and the count, so this credential gets
                            // no connection at all.
                            continue;
                        }

                        connection.setEnablePassword(ep);
                    }
                }

                if (modeSwitchResult.deviceHasConfigureMode()) {
                    CliModeChangeAuthMethod configureAuthMethod = modeSwitchResult.getConfigureAuthMethod();

                    log.trace("Setting configure password for auth method '{}'", configureAuthMethod);

                    connection.setConfigureModeChangeAuthMethod(configureAuthMethod);

                    if (CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD == configureAuthMethod) {
                        Long cpId = modeSwitchResult.getConfigurePassword().getId();

                        log.trace("Looking for configure password with ID '{}'", cpId);

                        CliModeChangePasswordEntity cp = repositoryProvider.lookup(CliModeChangePasswordRepository.class).findById(cpId);

                        if (cp == null) {
                            log.debug("Configure password with '{}' not found in database", cpId);
                            // As with the enable password, the whole connection is dropped, even
                            // though enable settings were already set on it.
                            continue;
                        }

                        connection.setConfigurePassword(cp);
                    }
                }
            }

            repositoryProvider.lookup(DeviceConnectionRepository.class).save(connection);

            connectionCreatedCount++;
        }

        return connectionCreatedCount;
    }

    /**
     * Resolves the core's credentials to stored entities by identity in one query. IDs no longer
     * in the database are dropped, so the result can be smaller than the input, or empty, and
     * callers treat empty as nothing usable. Example: three credentials, one of them deleted,
     * return two entities and log a difference of 1.
     */
    private Set<DeviceCredentialEntity> getCredentials(Set<Credential> credentials) {
        log.trace("Looking for '{}' device credentials", credentials.size());

        List<Identity> credentialIdentities = credentials.stream()
                .map(credential -> Identity.of(credential.getId()))
                .collect(Collectors.toList());

        Set<DeviceCredentialEntity> dcs = deviceCredentialDatabaseService.findAllByIdentityIn(credentialIdentities)
                .getData()
                .map(credentialMapper::toEntity)
                .toSet();

        if (dcs.size() != credentials.size()) {
            log.trace("'{}' device credential(s) not found in database", credentials.size() - dcs.size());
        }

        return dcs;
    }

    /**
     * Called only after at least one connection was saved. It reads the info and mode switch
     * results without null checks, so a discovered result is expected to carry both. Vendor, type
     * and model are saved on the device and mirrored to its output group rows; the enable and
     * configure flags are saved on the device only.
     */
    private void updateDeviceInfo(DeviceEntity device, DiscoveryJobResult result) {
        log.trace("Updating device info using '{}' and '{}'", result.getDeviceInfoResult(), result.getModeSwitchResult());

        DeviceInfoResult infoResult = result.getDeviceInfoResult();

        device.setVendor(infoResult.getDeviceVendor());
        device.setType(infoResult.getDeviceType());
        device.setModel(infoResult.getDeviceModel());

        ModeSwitchResult modeSwitchResult = result.getModeSwitchResult();

        device.setHasEnableMode(modeSwitchResult.deviceHasEnableMode());
        device.setHasConfigureMode(modeSwitchResult.deviceHasConfigureMode());

        repositoryProvider.lookup(DeviceRepository.class).save(device);
        repositoryProvider.lookup(OutputGroupDeviceRepository.class).update(device.getId(),
                device.getVendor(),
                device.getType(),
                device.getModel()
        );
    }

    /**
     * With a processing error the producer gets only the device, the DISCOVERY type and the error
     * text; otherwise it builds the entry from the full result. The entity returned by save is
     * what callers receive.
     */
    private DeviceHistoryJobEntity createDeviceHistoryJob(@NonNull DeviceEntity device,
                                                          @NonNull DiscoveryJobResult discoveryJobResult,
                                                          ProcessingError processingError) {
        log.trace("Creating history job");

        DeviceHistoryJobEntity historyJob;

        if (processingError != null) {
            historyJob = deviceHistoryJobProducer.get(device, JobType.DISCOVERY, processingError.getError());
        } else {
            historyJob = deviceHistoryJobProducer.get(device, discoveryJobResult);
        }

        historyJob = repositoryProvider.lookup(DeviceHistoryJobRepository.class).save(historyJob);

        log.trace("Created '{}'", historyJob);

        return historyJob;
    }

    private boolean credentialIsUsernameOnly(DeviceCredentialEntity deviceCredential) {
        return deviceCredential.getType() == CredentialsType.USERNAME_ONLY;
    }

    /**
     * False when the mode switch result is missing; true when either enable or configure mode uses
     * LOGIN_PASSWORD.
     */
    private boolean modeChangeIsLoginPassword(DiscoveryJobResult jobResult) {
        return jobResult.getModeSwitchResult() != null &&
                (jobResult.getModeSwitchResult().getEnableAuthMethod() == CliModeChangeAuthMethod.LOGIN_PASSWORD
                        || jobResult.getModeSwitchResult().getConfigureAuthMethod() == CliModeChangeAuthMethod.LOGIN_PASSWORD);
    }

    private boolean isTelnet(ConnectorConfigEntity connectorConfig) {
        return ConnectorType.TELNET == connectorConfig.getType();
    }

    /**
     * Keeps only error-free service connect results of the given connector type. Zero matches and
     * two or more both count as a broken input and throw. A port or connector config whose ID no
     * longer resolves gives null, which the caller takes as a reason to skip this authentication.
     */
    private ConnectData getConnectData(ConnectorType connectorType, Set<ServiceConnectResult> serviceConnectResults) {
        log.trace("Looking for port and connector config used to connect to the device. Type '{}'", connectorType);

        Set<ServiceConnectResult> resultSet = serviceConnectResults.stream()
                .filter(r -> Objects.equals(r.getType(), connectorType))
                .filter(r -> Objects.isNull(r.getError()))
                .peek(r -> log.trace("Found '{}'", r))
                .collect(Collectors.toSet());

        if (resultSet.size() != 1) {
            throw new IllegalArgumentException("Service connect result(s) must contain exactly 1 port used to login" +
                    " via " + connectorType);
        }

        // The size check above guarantees the set holds exactly one element here.
        ServiceConnectResult successfulConnectResult = resultSet.iterator().next();

        Long portId = successfulConnectResult.getPort().getId();

        PortEntity port = repositoryProvider.lookup(PortRepository.class).findById(portId);

        if (port == null) {
            log.trace("Port with ID '{}' not found in database", portId);
            return null;
        }

        Long connectorConfigId = successfulConnectResult.getConnectorConfigId();

        ConnectorConfigEntity config = repositoryProvider.lookup(ConnectorConfigRepository.class)
                .findById(connectorConfigId);

        if (config == null) {
            log.trace("Connector config with ID '{}' not found in database", connectorConfigId);
            return null;
        }

        return new ConnectData(port, config);
    }

    @AllArgsConstructor
    private static class ConnectData {
        @NonNull
        private final PortEntity port;
        @NonNull
        private final ConnectorConfigEntity connectorConfig;
    }

    /**
     * Hand-written builder mirroring the constructor; a collaborator that is never set is passed
     * on as null.
     */
    public static DiscoveryJobResultProcessorBuilder builder() {
        return new DiscoveryJobResultProcessorBuilder();
    }

    public static class DiscoveryJobResultProcessorBuilder {
        private RepositoryProvider repositoryProvider;
        private DeviceHistoryJobProducer deviceHistoryJobProducer;
        private DeviceCredentialDatabaseService deviceCredentialDatabaseService;
        private DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;
        private DeviceCredentialMapper credentialMapper;

        DiscoveryJobResultProcessorBuilder() {
        }

        public DiscoveryJobResultProcessorBuilder repositoryProvider(final RepositoryProvider repositoryProvider) {
            this.repositoryProvider = repositoryProvider;
            return this;
        }

        public DiscoveryJobResultProcessorBuilder deviceHistoryJobProducer(final DeviceHistoryJobProducer deviceHistoryJobProducer) {
            this.deviceHistoryJobProducer = deviceHistoryJobProducer;
            return this;
        }

        public DiscoveryJobResultProcessorBuilder deviceCredentialDatabaseService(final DeviceCredentialDatabaseService deviceCredentialDatabaseService) {
            this.deviceCredentialDatabaseService = deviceCredentialDatabaseService;
            return this;
        }

        public DiscoveryJobResultProcessorBuilder deviceCredentialUsageDatabaseService(final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService) {
            this.deviceCredentialUsageDatabaseService = deviceCredentialUsageDatabaseService;
            return this;
        }

        public DiscoveryJobResultProcessorBuilder credentialMapper(final DeviceCredentialMapper credentialMapper) {
            this.credentialMapper = credentialMapper;
            return this;
        }

        public DiscoveryJobResultProcessor build() {
            return new DiscoveryJobResultProcessor(this.repositoryProvider, this.deviceHistoryJobProducer, this.deviceCredentialDatabaseService, this.deviceCredentialUsageDatabaseService, this.credentialMapper);
        }

        /**
         * Lists every collaborator, printing null for any not set yet.
         */
        public String toString() {
            return "DiscoveryJobResultProcessor.DiscoveryJobResultProcessorBuilder(repositoryProvider=" + this.repositoryProvider + ", deviceHistoryJobProducer=" + this.deviceHistoryJobProducer + ", deviceCredentialDatabaseService=" + this.deviceCredentialDatabaseService + ", deviceCredentialUsageDatabaseService=" + this.deviceCredentialUsageDatabaseService + ", credentialMapper=" + this.credentialMapper + ")";
        }
    }
}
