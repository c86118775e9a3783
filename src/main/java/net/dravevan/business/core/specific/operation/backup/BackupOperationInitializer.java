/*
 * Turns a set of devices requested for backup into one backup start request per zone, sent over
 * that zone's Core connection. addJobs registers the devices through the superclass and loads
 * device data and system settings through BackupOpPersistence. It then drops unmanaged devices,
 * devices with no connections and devices with only disabled connectors, and groups the rest by
 * zone as DeviceDto sets. Each dropped device is recorded in the operation's OperationInitInfo.
 * Devices that end up without a sent request are unregistered, and a history job is saved for some
 * of the failure reasons. addJob wraps addJobs for a single device and publishes a
 * NewJobStartedEvent for each zone that received a request.
 */
package net.dravevan.business.core.specific.operation.backup;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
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
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.backup.persistence.BackupData;
import net.dravevan.business.core.specific.operation.backup.persistence.BackupOpPersistence;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.core.convert.ConversionService;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.operation.backup.OperationBackupStartRequest;

public class BackupOperationInitializer extends AbstractOpInitializer {

    /**
     * The event multicaster is kept here as well as being passed to the superclass, because addJob
     * publishes NewJobStartedEvent itself.
     */
    private final CoreEventMulticaster eventMulticaster;
    private final ConversionService conversionService;
    private final CoreConnectionRegister coreConnectionRegister;
    private final BackupOpPersistence backupOpPersistence;

    @Builder
    public BackupOperationInitializer(
            @NonNull CoreEventMulticaster eventMulticaster,
            @NonNull DeviceHistoryJobProducer deviceHistoryJobProducer,
            @NonNull DeviceRegister deviceRegister,
            @NonNull BackupOpPersistence backupOpPersistence,
            @NonNull ConversionService conversionService,
            @NonNull CoreConnectionRegister coreConnectionRegister) {

        super(eventMulticaster, deviceHistoryJobProducer, deviceRegister);

        this.eventMulticaster = eventMulticaster;
        this.conversionService = conversionService;
        this.coreConnectionRegister = coreConnectionRegister;
        this.backupOpPersistence = backupOpPersistence;
    }

    /**
     * Publishes one event per zone key of the result, and each event carries the whole result
     * rather than only that zone's devices; an EMPTY result or an empty zone map publishes
     * nothing.
     */
    public void addJob(BackupOperation operation, DeviceEntity device) {
        JobAdditionResult additionResult = this.addJobs(operation, Collections.singleton(device));

        if (!additionResult.getZoneMap().isEmpty()) {
            additionResult
                    .getZoneMap()
                    .keySet()
                    .forEach(z -> eventMulticaster.multicastEvent(new NewJobStartedEvent(operation.getUuid(), z.getUuid(), JobType.BACKUP, additionResult)));
        }
    }

    /**
     * Returns JobAdditionResult.EMPTY when no device could be registered, when the fetch fails, or
     * when no registered device was found in the database. Otherwise it returns a result whose
     * zone map holds only the zones whose request was actually sent, which can be an empty map if
     * every device was filtered.
     */
    public JobAdditionResult addJobs(BackupOperation operation, Set<DeviceEntity> devicesRequestedForBackup) {
        log.debug("Adding '{}' job(s) operation '{}'", devicesRequestedForBackup.size(), operation);

        // init process info records the outcome of each requested device
        OperationInitInfo initProcessInfo = operation.getInitProcessInfo();
        // The requested count is raised before any filtering, so every requested device is counted
        // even if it is dropped later.
        initProcessInfo.incRequested(devicesRequestedForBackup.size());

        // try to register devices
        Set<DeviceEntity> registeredDevices = this.registerDevices(devicesRequestedForBackup, operation);

        // Any requested device that registerDevices did not return is taken to be busy with
        // another job; for example, requesting {A,B,C} and registering {A,C} records B as
        // other-job-running.
        Set<DeviceEntity> otherJobRunningDevices = Sets.newHashSet(devicesRequestedForBackup);
        otherJobRunningDevices.removeAll(registeredDevices);

        if (!otherJobRunningDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because other job is running", otherJobRunningDevices.size());
            otherJobRunningDevices
                    .stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addOtherJobRunning);

            // Stops only when nothing at all was registered, for example when all three of {A,B,C}
            // are busy; a partial overlap continues with the registered subset.
            if (otherJobRunningDevices.size() == devicesRequestedForBackup.size() && registeredDevices.isEmpty()) {
                log.debug("Unable to add job(s), no device(s) have been registered");
                return JobAdditionResult.EMPTY;
            }
        }

        // publish device state change
        publishDeviceStateChange(registeredDevices);

        // fetch data for backup
        log.debug("Fetching data for backup");
        BackupData backupData;
        try {
            // If the fetch fails, all registered devices are released before returning EMPTY, and
            // no per-device outcome is recorded in the init info.
            backupData = backupOpPersistence.fetchBackupData(registeredDevices);
        } catch (Exception e) {
            log.warn("Failed to fetch data for backup", e);
            unregisterDevices(registeredDevices);
            return JobAdditionResult.EMPTY;
        }

        // From here on the fetched entities replace the registered ones, and every set difference
        // below relies on DeviceEntity equality to match them.
        Set<DeviceEntity> fetchedDevices = backupData.getDevices();

        // filter out not found devices
        final HashSet<DeviceEntity> devicesNotFoundInDatabase = Sets.newHashSet(registeredDevices);
        devicesNotFoundInDatabase.removeAll(fetchedDevices);
        if (!devicesNotFoundInDatabase.isEmpty()) {
            log.debug("'{}' device(s) not found in database", devicesNotFoundInDatabase.size());
            devicesNotFoundInDatabase.stream().map(DeviceEntity::getUuid).forEach(initProcessInfo::addNotFoundInDatabase);

            unregisterDevices(devicesNotFoundInDatabase);

            // As with registration, the method gives up only when none of the registered devices
            // came back from the database.
            if (devicesNotFoundInDatabase.size() == registeredDevices.size() && fetchedDevices.isEmpty()) {
                log.debug("Unable to add job(s), no device(s) have been fetched");
                return JobAdditionResult.EMPTY;
            }
        }

        // build requests
        log.debug("Building '{}' request(s)", fetchedDevices.size());
        SystemSettings systemSettings = backupData.getSystemSettings();

        Set<DeviceEntity> unDiscoveredDevices = Sets.newHashSet();
        Set<String> unManagedDevices = Sets.newHashSet();
        Set<DeviceEntity> disabledConnectorDevices = Sets.newHashSet();

        // Groups devices by their zone; each SetTuple holds the entities and their DTOs side by
        // side, and compute creates the tuple for a zone's first device and appends for the rest.
        Map<ZoneEntity, SetTuple<DeviceEntity, DeviceDto>> deviceDtoMap = Maps.newHashMap();
        Set<DeviceEntity> filteredDevices = Sets.newHashSet();
        // The checks run in a fixed order, so each filtered device lands in exactly one bucket:
        // unmanaged first, then no connections, then only disabled connectors. Unmanaged devices
        // are kept by uuid only, because no history job is created for them.
        for (DeviceEntity device : fetchedDevices) {
            log.debug("Building request for device '{}'", device.getUuid());

            // filter unmanaged devices
            if (!device.isManaged()) {
                log.debug("Filtering un-managed device");
                filteredDevices.add(device);
                unManagedDevices.add(device.getUuid());
                continue;
            }

            // filter un-discovered devices
            if (device.getDeviceConnections().isEmpty()) {
                log.debug("Filtering un-discovered device '{}'", device.getUuid());
                filteredDevices.add(device);
                unDiscoveredDevices.add(device);
                continue;
            }

            // filter device if there are no usable connectors
            if (hasOnlyDisabledConnectors(device)) {
                log.debug("Filtering device due to disabled connectors '{}'", device.getUuid());
                filteredDevices.add(device);
                disabledConnectorDevices.add(device);
                continue;
            }

            // build device request
            DeviceDto deviceDto = buildDeviceDto(device, systemSettings);
            deviceDtoMap.compute(device.getZone(), (zone, tuple) -> {
                if (Objects.isNull(tuple)) {
                    return new SetTuple<DeviceEntity, DeviceDto>().add(device, deviceDto);
                } else {
                    return tuple.add(device, deviceDto);
                }
            });
        }

        // register request creation errors
        if (!unManagedDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they are un-managed", unManagedDevices.size());
            unManagedDevices.forEach(initProcessInfo::addUnManaged);
        }

        if (!unDiscoveredDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they are un-discovered", unDiscoveredDevices.size());
            unDiscoveredDevices.stream().map(DeviceEntity::getUuid).forEach(initProcessInfo::addUndiscovered);
        }

        if (!disabledConnectorDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they have disabled connector(s)", disabledConnectorDevices.size());
            disabledConnectorDevices.stream().map(DeviceEntity::getUuid).forEach(initProcessInfo::addDisabledConnector);
        }

        // send each request to Core(s)
        log.debug("Sending '{}' request(s) to Core(s)", deviceDtoMap.size());

        Map<ZoneEntity, Set<DeviceEntity>> initResultMap = Maps.newHashMap();
        Set<DeviceEntity> coreNotConnectedDevices = Sets.newHashSet();

        for (Map.Entry<ZoneEntity, SetTuple<DeviceEntity, DeviceDto>> entry : deviceDtoMap.entrySet()) {
            ZoneEntity zone = entry.getKey();
            Set<DeviceEntity> zoneDevices = entry.getValue().getFirstSet();
            Set<DeviceDto> requests = entry.getValue().getSecondSet();

            log.debug("Sending request with '{}' job(s) to '{}' zone with id '{}'", requests.size(), zone.getProxyType(), zone.getUuid());

            // A missing or disconnected Core connection drops the whole zone. Its devices are
            // unregistered at once, not added to filteredDevices, and recorded as
            // Core-not-connected with a history job.
            CoreConnection coreConnection = coreConnectionRegister.get(zone.getUuid());
            if (coreConnection == null) {
                log.error("Cannot send backup request because Core connection not found for zone '{}", zone.getUuid());
                coreNotConnectedDevices.addAll(zoneDevices);
                unregisterDevices(zoneDevices);
                continue;
            }

            if (!coreConnection.isConnected()) {
                log.warn("Cannot send discovery request because Core connection not connected for zone '{}", zone.getUuid());
                coreNotConnectedDevices.addAll(zoneDevices);
                unregisterDevices(zoneDevices);
                continue;
            }

            // The inter-connection delay on the first connection is requested only when this
            // operation follows a previous one.
            boolean applyInterConnectionDelayOnFirstConnection = operation.getPrevOperation() != null;
            ConnectionOptions connectionOptions = new ConnectionOptions();
            connectionOptions.setApplyInterConnectionDelayOnFirstConnection(applyInterConnectionDelayOnFirstConnection);
            connectionOptions.setCollectDeviceOutput(zone.isCollectDeviceOutput());

            OperationBackupStartRequest request = new OperationBackupStartRequest();
            request.setOpId(operation.getUuid());
            request.setZoneId(zone.getUuid());
            request.setConnectionOptions(connectionOptions);
            request.setDevices(requests);
            NetxmsProxyData netxmsProxyData = getNetxmsProxyData(zone);
            request.setNetxmsProxyData(netxmsProxyData);

            Set<String> sentDeviceUuids = zoneDevices
                    .stream()
                    .map(DeviceEntity::getUuid)
                    .collect(Collectors.toSet());

            // Progress is created before sending, so a failed send has to remove these jobs again
            // below.
            operation.createOrUpdateOperationProgress(zone.getUuid(), sentDeviceUuids, coreConnection);

            // A successful send is the only path into initResultMap and into the sent count that
            // BackupOperationManager checks afterwards.
            boolean sent = coreConnection.send(request);
            if (sent) {
                initResultMap.put(zone, zoneDevices);
                initProcessInfo.addSent(zone.getUuid(), zoneDevices.stream().map(DeviceEntity::getUuid).collect(Collectors.toSet()));
            } else {
                log.warn("Failed to send request");
                coreNotConnectedDevices.addAll(zoneDevices);
                operation.removeJobs(sentDeviceUuids, zone.getUuid());
                // Adding the devices to filteredDevices means they are unregistered below and left
                // out of the devices that are saved.
                filteredDevices.addAll(zoneDevices);
            }
        }

        // register operation failures
        coreNotConnectedDevices.stream().map(DeviceEntity::getUuid).forEach(initProcessInfo::addCoreNotConnected);

        // unregister filtered devices
        if (!filteredDevices.isEmpty()) {
            log.debug("Unregistering '{}' filtered device(s)", filteredDevices.size());
            unregisterDevices(filteredDevices);
        }

        // History jobs cover only undiscovered devices, devices with disabled connectors and
        // devices whose Core was not connected; unmanaged devices get none.
        Set<DeviceHistoryJobEntity> historyJobs =
                Sets.newHashSetWithExpectedSize(unDiscoveredDevices.size() + disabledConnectorDevices.size() + coreNotConnectedDevices.size());
        historyJobs.addAll(createHistoryJobs(unDiscoveredDevices, JobType.BACKUP, "Device is not discovered"));
        historyJobs.addAll(createHistoryJobs(disabledConnectorDevices, JobType.BACKUP, "Device has disabled connectors"));
        historyJobs.addAll(createHistoryJobs(coreNotConnectedDevices, JobType.BACKUP, "Remote Core not connected"));

        // update devices
        Set<DeviceEntity> updatedDevices = Sets.newHashSet(fetchedDevices);
        updatedDevices.removeAll(filteredDevices);

        // save device(s) and history job(s)
        log.debug("Saving device(s) and history job(s)");
        // A save failure is only logged: requests already sent stay sent, and the result is still
        // returned.
        try {
            backupOpPersistence.save(updatedDevices, historyJobs);
        } catch (Exception e) {
            log.warn("Failed to save device(s) and new history job(s)", e);
        }

        return JobAdditionResult
                .builder()
                .zoneMap(initResultMap)
                .build();
    }

    /**
     * Each device connection is converted to the API Connection type through the ConversionService
     * and collected into a set on the DTO.
     */
    private DeviceDto buildDeviceDto(DeviceEntity device, SystemSettings systemSettings) {
        DeviceDto dto = new DeviceDto();
        dto.setUuid(device.getUuid());

        dto.setAddress(device.getAddress());
        dto.setDeviceType(device.getType());

        boolean stripSensitiveData = determineStripSensitiveData(device, systemSettings);
        dto.setStripSensitiveData(stripSensitiveData);

        Set<Connection> connections = device.getDeviceConnections()
                .stream()
                .map(dc -> conversionService.convert(dc, Connection.class))
                .collect(Collectors.toSet());

        dto.setConnections(connections);

        return dto;
    }

    /**
     * With no device tags, the result is true only when the global policy is ALWAYS_STRIP_DATA.
     * With tags, a tag set to ALWAYS_STRIP_DATA always gives true. Under a global
     * ALWAYS_STRIP_DATA, a NEVER_STRIP_DATA tag turns the result false, for example tags {NEVER}
     * give false. Under a global NEVER_STRIP_DATA, tags without ALWAYS give false. A global
     * DEFAULT is rejected only when the device has tags.
     */
    private Boolean determineStripSensitiveData(DeviceEntity device, SystemSettings settings) {
        BackupStrippingPolicy globalPolicy = settings.getStripSensitiveDataPolicy();
        Set<TagEntity> deviceTags = device.retrieveAllTags();

        if (!deviceTags.isEmpty()) {
            switch (globalPolicy) {
                case DEFAULT:
                    throw new IllegalStateException("Global sensitive data strip policy cannot be Default");
                case ALWAYS_STRIP_DATA:
                    if (containsPolicy(deviceTags, BackupStrippingPolicy.ALWAYS_STRIP_DATA)) {
                        return true;
                    } else {
                        return !containsPolicy(deviceTags, BackupStrippingPolicy.NEVER_STRIP_DATA);
                    }
                case NEVER_STRIP_DATA:
                    return containsPolicy(deviceTags, BackupStrippingPolicy.ALWAYS_STRIP_DATA);
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + globalPolicy);
            }
        }

        return BackupStrippingPolicy.ALWAYS_STRIP_DATA == globalPolicy;
    }

    /**
     * True when at least one tag carries exactly the given policy; an empty collection gives
     * false.
     */
    private boolean containsPolicy(Collection<TagEntity> tags, BackupStrippingPolicy policy) {
        return tags
                .stream()
                .anyMatch(tag -> tag.getStripSensitiveDataPolicy() == policy);
    }

}
