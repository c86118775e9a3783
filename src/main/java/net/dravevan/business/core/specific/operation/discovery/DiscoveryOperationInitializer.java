/*
 * Turns a discovery request for a set of devices into one start request per zone, sent over that
 * zone's Core connection. addJobs registers the devices through the inherited registerDevices and
 * loads their data from DiscoveryOpPersistence. It then drops un-managed devices and devices whose
 * effective connector group has all connectors disabled, and groups the rest by zone as entity/DTO
 * pairs. Each step records the devices it drops in the operation's OperationInitInfo, unregisters
 * those it had registered, and later saves the kept, disabled-connector and not-connected devices
 * with history jobs. addJob wraps addJobs for one device and multicasts one NewJobStartedEvent per
 * zone that received the request.
 */
package net.dravevan.business.core.specific.operation.discovery;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.SetTuple;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.AbstractOpInitializer;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.discovery.persistence.DiscoveryData;
import net.dravevan.business.core.specific.operation.discovery.persistence.DiscoveryOpPersistence;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.core.convert.ConversionService;

import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.ConnectorConfig;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.operation.discovery.OperationDiscoveryStartRequest;
import software.pritanor.core_api.operation.discovery.data.DeviceDto;
import software.pritanor.core_api.shared.CliModeChangePassword;

public class DiscoveryOperationInitializer extends AbstractOpInitializer {

    /**
     * The multicaster is passed to the superclass and also kept here, because addJob uses it
     * directly to publish NewJobStartedEvent.
     */
    @NonNull
    private final CoreEventMulticaster eventMulticaster;
    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final CoreConnectionRegister coreConnectionRegister;
    @NonNull
    private final DiscoveryOpPersistence discoveryOpPersistence;

    @Builder
    public DiscoveryOperationInitializer(
            @NonNull CoreEventMulticaster eventMulticaster,
            @NonNull DeviceHistoryJobProducer deviceHistoryJobProducer,
            @NonNull DeviceRegister deviceRegister,
            @NonNull DiscoveryOpPersistence discoveryOpPersistence,
            @NonNull ConversionService conversionService,
            @NonNull CoreConnectionRegister coreConnectionRegister) {
        // deviceHistoryJobProducer and deviceRegister are passed only to the superclass; this
        // class keeps no field for them and reaches that behaviour through inherited methods such
        // as registerDevices, unregisterDevices and createHistoryJobs.
        super(eventMulticaster, deviceHistoryJobProducer, deviceRegister);

        this.eventMulticaster = eventMulticaster;
        this.conversionService = conversionService;
        this.coreConnectionRegister = coreConnectionRegister;
        this.discoveryOpPersistence = discoveryOpPersistence;
    }

    /**
     * Adds single DiscoveryOp job for requested {@link DeviceEntity device}.
     * <br/><br/>
     * In case of an empty {@link JobAdditionResult result} returned,
     * no job(s) were processed and required further handling - meaning that no
     * events were multicasted as {@link NewJobStartedEvent}.
     *
     * @param operation the {@link DiscoveryOperation operation} to which the job should be added.
     * @param device the {@link DeviceEntity device} to add job for.
     */
    public void addJob(DiscoveryOperation operation, DeviceEntity device) {
        // addJobs does all the filtering and sending; this method only publishes the outcome.
        JobAdditionResult additionResult = addJobs(operation, Collections.singleton(device));

        // An empty zone map, for example JobAdditionResult.EMPTY, means the device reached no
        // Core, so no event is fired. Otherwise each zone gets its own event, and every event
        // carries the whole result.
        if (!additionResult.getZoneMap().isEmpty()) {
            additionResult.getZoneMap()
                    .keySet()
                    .forEach(z -> eventMulticaster.multicastEvent(new NewJobStartedEvent(operation.getUuid(), z.getUuid(), JobType.DISCOVERY, additionResult)));
        }
    }

    /**
     * Processes provided request for Discovery {@link DiscoveryOperation operation},
     * builds {@link DeviceDto device DTOs} used in communication with remote Core(s),
     * fetches relevant {@link DiscoveryData data} and sends them to proper
     * {@link ZoneEntity zone}. After that, {@link DeviceEntity device(s)} are saved with
     * {@link DeviceHistoryJobEntity history jobs} for devices that could not be processed.
     * <br/><br/>
     * <b>NOTE:</b>
     * <ul>
     *     <li>Various bean conversions are performed</li>
     *     <li>{@link DeviceEntity devices} are registered in process, if fails to send them, they are un-registered</li>
     *     <li>{@link net.dravevan.data.schema.credentials.DeviceCredentialEntity credentials}, {@link ConnectorConfigGroupEntity tagged/global connectors}, {@link CliModeChangePasswordEntity Enable passwords} are distributed to devices</li>
     *     <li>Resulting map will be empty if: user selected devices that were already registered on other running job, all devices were un-managed or failed to send data to Core(s)</li>
     * </ul>
     *
     * @param operation the {@link DiscoveryOperation operation} to which the job should be added.
     * @param devicesRequestedForDiscovery Set of {@link DeviceEntity device(s)} requested for discovery.
     * @return finished {@link JobAdditionResult result} mapping {@link ZoneEntity zone} to its sent {@link DeviceEntity device(s)}
     */
    public JobAdditionResult addJobs(DiscoveryOperation operation, Set<DeviceEntity> devicesRequestedForDiscovery) {

        log.debug("Adding '{}' job(s) operation '{}'", devicesRequestedForDiscovery.size(), operation);

        OperationInitInfo initProcessInfo = operation.getInitProcessInfo();
        // The requested count is raised before any filtering, so the per-reason counts recorded
        // later (other job running, not found, un-managed, disabled connector, core not connected,
        // sent) all refer to this total.
        initProcessInfo.incRequested(devicesRequestedForDiscovery.size());

        // ---------------------------------------------------------------------------------
        // REGISTER DEVICES
        // ---------------------------------------------------------------------------------
        Set<DeviceEntity> registeredDevices = registerDevices(devicesRequestedForDiscovery, operation);

        // ---------------------------------------------------------------------------------
        // PROCESS REGISTER RESULT
        // ---------------------------------------------------------------------------------
        Set<DeviceEntity> otherJobRunningDevices = Sets.newHashSet(devicesRequestedForDiscovery);
        // Devices the register refused are assumed to be held by another running job. Example:
        // requested {A,B,C}, registered {A,C}, so B is reported as other-job-running. B was never
        // registered, so it is not unregistered later.
        otherJobRunningDevices.removeAll(registeredDevices);

        if (!otherJobRunningDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because other job is running", otherJobRunningDevices.size());
            otherJobRunningDevices.stream().map(DeviceEntity::getUuid).forEach(initProcessInfo::addOtherJobRunning);

            // The method returns early only when nothing was registered, so there is nothing to
            // unregister on this path.
            if (otherJobRunningDevices.size() == devicesRequestedForDiscovery.size() && registeredDevices.isEmpty()) {
                log.debug("Unable to add job(s), no device(s) have been registered");
                return JobAdditionResult.EMPTY;
            }
        }

        // Only the devices this job actually registered are announced; the refused devices belong
        // to the other job.
        publishDeviceStateChange(registeredDevices);

        // ---------------------------------------------------------------------------------
        // FETCH DATA FOR DISCOVERY
        // ---------------------------------------------------------------------------------
        DiscoveryData discoveryData;
        log.debug("Fetching data for discovery");

        // If the fetch fails, every registered device is released and EMPTY is returned. Only the
        // requested count has been raised on OperationInitInfo by then; the other-job-running
        // entries recorded above remain.
        try {
            discoveryData = discoveryOpPersistence.fetchDiscoveryData(registeredDevices);
        } catch (Exception e) {
            log.warn("Failed to fetch data for discovery", e);
            unregisterDevices(registeredDevices);
            return JobAdditionResult.EMPTY;
        }

        log.debug("Data for discovery fetched");

        Set<DeviceEntity> fetchedDevices = discoveryData.getDevices();
        HashSet<DeviceEntity> devicesNotFoundInDatabase = Sets.newHashSet(registeredDevices);
        // Registered devices missing from the fetched set are released and reported as not found.
        // Only fetchedDevices continue from here, so later counts and the save use the database
        // copies.
        devicesNotFoundInDatabase.removeAll(fetchedDevices);

        if (!devicesNotFoundInDatabase.isEmpty()) {
            log.debug("'{}' device(s) not found in database", devicesNotFoundInDatabase.size());
            unregisterDevices(devicesNotFoundInDatabase);
            devicesNotFoundInDatabase.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addNotFoundInDatabase);

            if (devicesNotFoundInDatabase.size() == registeredDevices.size() && fetchedDevices.isEmpty()) {
                log.debug("Unable to add job(s), no device(s) have been fetched");
                return JobAdditionResult.EMPTY;
            }
        }

        // ---------------------------------------------------------------------------------
        // FETCH CONNECTORS
        // ---------------------------------------------------------------------------------
        ConnectorConfigGroupEntity defaultConnectorGroup = discoveryData.getDefaultConnectorGroup();
        // The default group is only logged here. Below, it decides the fate of devices without a
        // tagged group, and its enabled connectors become the common connector configs of every
        // request.
        if (defaultConnectorGroup.hasAllConnectorsDisabled()) {
            log.debug("Default connector config(s) not available, both SSH and TELNET are disabled '{}'", defaultConnectorGroup);
        } else {
            log.debug("Default connector(s) available '{}'", defaultConnectorGroup);
        }

        // ---------------------------------------------------------------------------------
        // BUILD DEVICE DTO(s), FILTER UN-MANAGED AND DISABLED CONNECTOR DEVICES
        // ---------------------------------------------------------------------------------
        log.debug("Building '{}' request(s)", fetchedDevices.size());

        // Devices are grouped per zone as entity/DTO pairs, because one request goes to each
        // zone's Core. filteredDevices gathers every device to unregister after dispatch.
        // Un-managed devices are kept only as UUIDs, since they get no history job and are not
        // saved. Disabled-connector devices are kept as entities because both happen to them.
        Map<ZoneEntity, SetTuple<DeviceEntity, DeviceDto>> deviceDtoMap = Maps.newHashMap();
        Set<DeviceEntity> filteredDevices = Sets.newHashSet();
        Set<String> unManagedDevices = Sets.newHashSet();
        Set<DeviceEntity> disabledConnectorDevices = Sets.newHashSet();

        for (DeviceEntity device : fetchedDevices) {
            log.debug("Building request for device '{}'", device.getUuid());

            // The managed check comes first, so an un-managed device is dropped whatever its
            // connectors are.
            if (!device.isManaged()) {
                log.debug("Filtering un-managed device");

                filteredDevices.add(device);
                unManagedDevices.add(device.getUuid());

                continue;
            }

            ConnectorConfigGroupEntity taggedConnectorGroup = device.getTaggedConnectorConfigGroup();

            // A tagged group takes precedence over the default group. Example: if the default
            // group has every connector disabled but the device's tagged group has SSH enabled,
            // the device is still sent. If the tagged group is all disabled, the device is dropped
            // even when the default group has connectors enabled.
            if (taggedConnectorGroup != null) {
                log.debug("Using tagged connector(s) '{}'", taggedConnectorGroup);

                if (taggedConnectorGroup.hasAllConnectorsDisabled()) {
                    log.debug("Filtering device due to disabled tagged connector(s)");

                    filteredDevices.add(device);
                    disabledConnectorDevices.add(device);

                    continue;
                }
            } else {
                if (defaultConnectorGroup.hasAllConnectorsDisabled()) {
                    log.debug("Filtering device due to disabled default connector(s)");

                    filteredDevices.add(device);
                    disabledConnectorDevices.add(device);

                    continue;
                }
            }

            DeviceDto deviceDto = buildDeviceDto(device);

            // The first device of a zone creates the tuple, and later devices of the same zone are
            // appended to it. ZoneEntity is the map key, so grouping depends on its equality.
            deviceDtoMap.compute(device.getZone(), (zone, tuple) -> Objects.isNull(tuple)
                    ? new SetTuple<DeviceEntity, DeviceDto>().add(device, deviceDto)
                    : tuple.add(device, deviceDto));
        }

        // Un-managed devices are only counted here; they are unregistered with the rest of
        // filteredDevices after dispatch.
        if (!unManagedDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they are un-managed", unManagedDevices.size());
            unManagedDevices.forEach(initProcessInfo::addUnManaged);
        }

        if (!disabledConnectorDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they have disabled connector(s)", disabledConnectorDevices.size());
            disabledConnectorDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addDisabledConnector);
        }

        // ---------------------------------------------------------------------------------
        // DISPATCH REQUESTS TO CORE(s)
        // ---------------------------------------------------------------------------------
        log.debug("Sending '{}' request(s) to Core(s)", deviceDtoMap.size());

        Map<ZoneEntity, Set<DeviceEntity>> initResultMap = Maps.newHashMap();
        Set<DeviceEntity> coreNotConnectedDevices = Sets.newHashSet();

        // When every fetched device was filtered, nothing is converted or sent, and
        // coreNotConnectedDevices stays empty.
        if (!deviceDtoMap.isEmpty()) {

            // Credentials, CLI mode passwords and default connector configs are converted once and
            // shared by every zone's request. Per-device bound values travel inside each DeviceDto
            // instead.
            Set<Credential> credentials = getCredentials(discoveryData.getDeviceCredentials());
            Set<CliModeChangePassword> cliModeChangePasswords = convert(discoveryData.getCliModeChangePasswords());
            Set<ConnectorConfig> connectorConfigs = convert(defaultConnectorGroup);

            for (Map.Entry<ZoneEntity, SetTuple<DeviceEntity, DeviceDto>> entry : deviceDtoMap.entrySet()) {
                ZoneEntity zone = entry.getKey();
                Set<DeviceEntity> zoneDevices = entry.getValue().getFirstSet();
                Set<DeviceDto> requests = entry.getValue().getSecondSet();

                log.debug("Sending request with '{}' job(s) to '{}' zone with id '{}'", requests.size(), zone.getProxyType(), zone.getUuid());

                // The connection is looked up by zone UUID. A missing or disconnected connection
                // releases that zone's devices at once rather than through filteredDevices, and
                // they are still saved with a "Remote Core not connected" history job.
                CoreConnection coreConnection = coreConnectionRegister.get(zone.getUuid());

                if (coreConnection == null) {
                    log.error("Cannot send discovery request because Core connection not found for zone '{}", zone.getUuid());
                    unregisterDevices(zoneDevices);
                    coreNotConnectedDevices.addAll(zoneDevices);
                    continue;
                }

                if (!coreConnection.isConnected()) {
                    log.warn("Cannot send discovery request because Core connection not connected for zone '{}", zone.getUuid());
                    unregisterDevices(zoneDevices);
                    coreNotConnectedDevices.addAll(zoneDevices);
                    continue;
                }

                OperationDiscoveryStartRequest request = buildOperationDiscoveryStartRequest(
                        requests,
                        operation,
                        zone,
                        credentials,
                        cliModeChangePasswords,
                        connectorConfigs
                );

                Set<String> sentDeviceUuids = zoneDevices.stream().map(DeviceEntity::getUuid).collect(Collectors.toSet());

                // Progress for the zone is recorded before sending. If send returns false, the
                // same UUIDs are removed from the operation again, and the devices are counted as
                // not connected. They are queued in filteredDevices so they are unregistered after
                // the loop.
                operation.createOrUpdateOperationProgress(zone.getUuid(), sentDeviceUuids, coreConnection);

                boolean sent = coreConnection.send(request);

                if (sent) {
                    // Only zones whose send succeeded enter the returned map, and only they count
                    // as sent.
                    initResultMap.put(zone, zoneDevices);
                    initProcessInfo.addSent(zone.getUuid(), zoneDevices.stream().map(DeviceEntity::getUuid).collect(Collectors.toSet()));
                } else {
                    log.warn("Failed to send discovery request to zone '{}'", zone);
                    operation.removeJobs(sentDeviceUuids, zone.getUuid());

                    coreNotConnectedDevices.addAll(zoneDevices);
                    filteredDevices.addAll(zoneDevices);
                }
            }
            // This recording happens after the loop, so it covers all three failure paths: no
            // connection, disconnected, and failed send.
            coreNotConnectedDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addCoreNotConnected);
        }

        // ---------------------------------------------------------------------------------
        // UN-REGISTER FILTERED and FAILED TO SEND DEVICES
        // ---------------------------------------------------------------------------------
        if (!filteredDevices.isEmpty()) {
            log.debug("Unregistering '{}' filtered device(s)", filteredDevices.size());
            // This releases un-managed devices, disabled-connector devices and devices whose send
            // failed. Devices from zones with a missing or disconnected connection were already
            // released in the loop.
            unregisterDevices(filteredDevices);
        }

        // ---------------------------------------------------------------------------------
        // SAVE HISTORIES
        // ---------------------------------------------------------------------------------
        Set<DeviceHistoryJobEntity> historyJobs = Sets.newHashSetWithExpectedSize(disabledConnectorDevices.size() + coreNotConnectedDevices.size());
        // Only disabled-connector and not-connected devices get history jobs. Un-managed,
        // not-found and other-job-running devices get none.
        historyJobs.addAll(createHistoryJobs(disabledConnectorDevices, JobType.DISCOVERY, "Device has disabled connectors"));
        historyJobs.addAll(createHistoryJobs(coreNotConnectedDevices, JobType.DISCOVERY, "Remote Core not connected"));

        // The saved set is the fetched devices minus everything filtered, with the
        // disabled-connector and not-connected devices added back. Example: fetched {A,B,C,D},
        // where A is un-managed, B has connectors disabled, C failed to send and D was sent.
        // filtered = {A,B,C}, so saved = {D} + {B} + {C} = {B,C,D}, and A is not saved.
        Set<DeviceEntity> updatedDevices = Sets.newHashSet(fetchedDevices);
        updatedDevices.removeAll(filteredDevices);
        updatedDevices.addAll(disabledConnectorDevices);
        updatedDevices.addAll(coreNotConnectedDevices);
        log.debug("Saving device(s) and history job(s)");
        // A save failure is only logged. The requests have already gone out, so the result below
        // is still returned.
        try {
            discoveryOpPersistence.save(updatedDevices, historyJobs);
        } catch (Exception e) {
            log.warn("Failed to save '{}' device(s) and '{}' new history job(s)", updatedDevices.size(), historyJobs.size(), e);
        }

        return JobAdditionResult.builder().zoneMap(initResultMap).build();
    }

    /**
     * Only enabled connectors are converted. A group with every connector disabled yields an empty
     * set.
     */
    private Set<ConnectorConfig> convert(ConnectorConfigGroupEntity configGroup) {
        return configGroup
                .getConnectorConfigs()
                .stream()
                .filter(ConnectorConfigEntity::getEnabled)
                .map(config -> conversionService.convert(config, ConnectorConfig.class))
                .collect(Collectors.toSet());
    }

    private Set<CliModeChangePassword> convert(Set<CliModeChangePasswordEntity> cliModeChangePasswords) {
        return cliModeChangePasswords
                .stream()
                .map(ep -> conversionService.convert(ep, CliModeChangePassword.class))
                .collect(Collectors.toSet());
    }

    /**
     * The linked set keeps the credentials in the order the fetched set yields them.
     */
    private Set<Credential> getCredentials(Set<DeviceCredentialEntity> deviceCredentials) {
        return deviceCredentials.stream()
                .map(dc -> conversionService.convert(dc, Credential.class))
                .collect(Collectors.toCollection(Sets::newLinkedHashSet));
    }

    private OperationDiscoveryStartRequest buildOperationDiscoveryStartRequest(
            Set<DeviceDto> devices,
            AbstractOperation operation,
            ZoneEntity zone,
            Set<Credential> credentials,
            Set<CliModeChangePassword> cliModeChangePasswords,
            Set<ConnectorConfig> connectorConfigs) {
        // Apply inter-connection delay on first connection when a previous operation exists
        boolean applyInterConnectionDelayOnFirstConnection = operation.getPrevOperation() != null;
        ConnectionOptions connectionOptions = new ConnectionOptions();
        connectionOptions.setApplyInterConnectionDelayOnFirstConnection(applyInterConnectionDelayOnFirstConnection);
        // The output-collection flag is taken per zone, so requests to different zones can differ
        // here even though they share credentials and connectors.
        connectionOptions.setCollectDeviceOutput(zone.isCollectDeviceOutput());

        OperationDiscoveryStartRequest request = new OperationDiscoveryStartRequest();
        request.setOpId(operation.getUuid());
        request.setZoneId(zone.getUuid());
        request.setConnectionOptions(connectionOptions);
        request.setDevices(devices);
        request.setCommonCredentials(credentials);
        request.setCliModeChangePasswords(cliModeChangePasswords);
        request.setCommonConnectorConfigs(connectorConfigs);

        // ---------------------------------------------------------------------------------
        // SET NETXMS PROXY DATA
        // ---------------------------------------------------------------------------------
        NetxmsProxyData netxmsProxyData = getNetxmsProxyData(zone);
        // The proxy data is resolved per zone through the inherited getNetxmsProxyData.
        request.setNetxmsProxyData(netxmsProxyData);

        return request;
    }

    /**
     * Converts one device into the DTO sent to the Core. Bound enable/configure passwords and a
     * bound credential are set only when the entity has them; otherwise those DTO fields are left
     * as constructed.
     */
    private DeviceDto buildDeviceDto(DeviceEntity device) {
        DeviceDto dto = new DeviceDto();
        dto.setUuid(device.getUuid());
        dto.setAddress(device.getAddress());

        if (device.getBoundEnablePassword() != null) {
            dto.setBoundEnablePassword(conversionService.convert(device.getBoundEnablePassword(), CliModeChangePassword.class));
        }
        if (device.getBoundConfigurePassword() != null) {
            dto.setBoundConfigurePassword(conversionService.convert(device.getBoundConfigurePassword(), CliModeChangePassword.class));
        }
        if (device.getBoundDeviceCredential() != null) {
            dto.setBoundCredential(conversionService.convert(device.getBoundDeviceCredential(), Credential.class));
        }

        ConnectorConfigGroupEntity taggedConnectorConfigGroup = device.getTaggedConnectorConfigGroup();

        // Without a tagged group, taggedConnectorConfigs is not set, and the device depends on the
        // request's common connector configs. With one, only its enabled connectors are converted,
        // just as in convert(ConnectorConfigGroupEntity).
        if (taggedConnectorConfigGroup != null) {
            Set<ConnectorConfig> connectors = taggedConnectorConfigGroup.getConnectorConfigs().stream()
                    .filter(ConnectorConfigEntity::getEnabled)
                    .map(connectorConfig -> conversionService.convert(connectorConfig, ConnectorConfig.class))
                    .collect(Collectors.toSet());

            dto.setTaggedConnectorConfigs(connectors);
        }

        return dto;

    }
}
