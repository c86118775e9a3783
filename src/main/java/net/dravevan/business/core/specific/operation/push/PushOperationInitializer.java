/*
 * Starts push jobs for a push preset and a set of devices. It registers the devices against the
 * operation, loads the preset and device data, and filters out devices that cannot run the push.
 * It then sends one OperationPushStartRequest per zone over that zone's Core connection. Requested
 * devices are recorded in the operation's OperationInitInfo under an outcome: another job running,
 * not found in database, a filter reason, Core not connected, or sent. Devices that are not sent
 * are unregistered again, and the non-sent reasons are saved as push output groups of the preset,
 * replacing the groups deleted after the fetch; addJob wraps addJobs for one device and announces
 * each zone that received work.
 */
package net.dravevan.business.core.specific.operation.push;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.AbstractOpInitializer;
import net.dravevan.business.core.specific.operation.DeviceHistoryJobProducer;
import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.business.core.specific.operation.OperationInitInfo;
import net.dravevan.business.core.specific.operation.push.persistence.PushData;
import net.dravevan.business.core.specific.operation.push.persistence.PushOpPersistence;
import net.dravevan.business.core.specific.operation.push.variables.PushDynamicVariablesUtils;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.core.convert.ConversionService;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectionOptions;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.data.NetxmsProxyData;
import software.pritanor.core_api.operation.push.OperationPushStartRequest;
import software.pritanor.core_api.operation.push.PushAdvancedSettingsDto;
import software.pritanor.core_api.shared.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

/**
 * Besides its own fields, the class relies on members of the base type (registerDevices,
 * unregisterDevices, publishDeviceStateChange, hasOnlyDisabledConnectors, getNetxmsProxyData and
 * log), which the code below calls without declaring them.
 */
public class PushOperationInitializer extends AbstractOpInitializer {

    @NonNull
    private final CoreEventMulticaster eventMulticaster;
    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final CoreConnectionRegister coreConnectionRegister;
    @NonNull
    private final PushOpPersistence pushOpPersistence;
    @NonNull
    private final IDeviceVariableCoreService deviceVariableCoreService;

    @Builder
    public PushOperationInitializer(@NonNull CoreEventMulticaster eventMulticaster,
                                    @NonNull DeviceHistoryJobProducer deviceHistoryJobProducer,
                                    @NonNull DeviceRegister deviceRegister,
                                    @NonNull ConversionService conversionService,
                                    @NonNull CoreConnectionRegister coreConnectionRegister,
                                    @NonNull PushOpPersistence pushOpPersistence,
                                    @NonNull IDeviceVariableCoreService deviceVariableCoreService) {
        // deviceHistoryJobProducer and deviceRegister are only handed to the base class;
        // eventMulticaster is both handed on and kept here for the events fired in addJob.
        super(eventMulticaster, deviceHistoryJobProducer, deviceRegister);
        this.eventMulticaster = eventMulticaster;
        this.conversionService = conversionService;
        this.coreConnectionRegister = coreConnectionRegister;
        this.pushOpPersistence = pushOpPersistence;
        this.deviceVariableCoreService = deviceVariableCoreService;
    }

    /**
     * Single-device entry point: runs addJobs with a one-element set, then fires one
     * NewJobStartedEvent per zone key in the result, each event carrying the whole result. When
     * addJobs builds its own result, the map holds only zones whose request was sent, so a
     * filtered or unsent device produces no event.
     */
    public void addJob(
            PushOperation operation,
            Long pushPresetId,
            DeviceEntity device
    ) {
        final JobAdditionResult additionResult = addJobs(operation, pushPresetId, Collections.singleton(device));
        if (!additionResult.getZoneMap().isEmpty()) {
            additionResult.getZoneMap().keySet().forEach(z ->
                    this.eventMulticaster.multicastEvent(new NewJobStartedEvent(operation.getUuid(), z.getUuid(), JobType.PUSH, additionResult))
            );
        }
    }

    /**
     * Adds push jobs for the given devices to the operation and returns the zones and devices
     * whose start request was sent; pushPresetId selects the preset whose commands and advanced
     * settings are pushed. Registration runs first so devices held by another job drop out before
     * any data is fetched. Old output groups are deleted before new ones are saved, and every
     * registered device that is not sent is unregistered again. Returns JobAdditionResult.EMPTY if
     * the push data cannot be fetched or nothing at all is fetched.
     */
    public JobAdditionResult addJobs(
            PushOperation operation,
            Long pushPresetId,
            Set<DeviceEntity> devicesRequestedForPush
    ) {
        log.debug("Adding '{}' job(s) to operation '{}'", devicesRequestedForPush.size(), operation.getUuid());

        final OperationInitInfo initProcessInfo = operation.getInitProcessInfo();

        // Counts every requested device up front, including those rejected or filtered later.
        initProcessInfo.incRequested(devicesRequestedForPush.size());
        // registerDevices returns the subset it registered for this operation, and the difference
        // computed next is treated as devices busy with another job. For example, 5 requested and
        // 3 registered gives 2 other-job-running devices.
        final Set<DeviceEntity> registeredDevices = super.registerDevices(devicesRequestedForPush, operation);

        final Set<DeviceEntity> otherJobRunningDevices = Sets.newHashSet(devicesRequestedForPush);
        otherJobRunningDevices.removeAll(registeredDevices);

        if (!otherJobRunningDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because other job is running", otherJobRunningDevices.size());

            otherJobRunningDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addOtherJobRunning);
        }

        // Only devices actually registered for this operation are announced.
        this.publishDeviceStateChange(registeredDevices);

        log.debug("Fetching data for push");

        PushData pushData;
        // If the fetch fails, every device registered above is released and nothing beyond the
        // requested count is recorded. The preset's output groups stay untouched because the
        // deletion below has not run yet.
        try {
            pushData = this.pushOpPersistence.fetchPushData(registeredDevices, pushPresetId);
        } catch (Exception e) {
            log.warn("Failed to fetch data for push", e);

            unregisterDevices(registeredDevices);

            return JobAdditionResult.EMPTY;
        }

        PushPresetEntity preset = pushData.getPushPreset();

        log.debug("Deleting current output groups and push devices");

        // Old output groups and their devices are removed before new ones are built; a failure
        // here is only logged and the push carries on.
        try {
            this.pushOpPersistence.deleteOutputGroupDevicesAndOutputGroups(preset);
        } catch (Exception e) {
            log.warn("Failed to delete current devices and output groups for preset '{}'", pushData.getPushPreset(), e);
        }

        Set<DeviceEntity> fetchedDevices = pushData.getDevices();

        // Registered devices absent from the fetched data count as not found in the database; they
        // are recorded and released, and no output group is built for them.
        Set<DeviceEntity> devicesNotFoundInDatabase = Sets.newHashSet(registeredDevices);
        devicesNotFoundInDatabase.removeAll(fetchedDevices);

        if (!devicesNotFoundInDatabase.isEmpty()) {
            log.debug("'{}' device(s) not found in database", devicesNotFoundInDatabase.size());

            devicesNotFoundInDatabase.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addNotFoundInDatabase);

            unregisterDevices(devicesNotFoundInDatabase);

            // Exits early only when nothing was fetched at all. For example, 3 registered, 3
            // missing and 0 fetched returns EMPTY, while 3 registered and 1 missing continues with
            // the other 2. On this exit the preset's old output groups are already deleted and no
            // new ones are saved.
            if (devicesNotFoundInDatabase.size() == registeredDevices.size() && fetchedDevices.isEmpty()) {
                log.debug("Unable to add job(s), no device(s) have been fetched");

                return JobAdditionResult.EMPTY;
            }
        }

        log.debug("Building '{}' request(s)", fetchedDevices.size());

        String commands = preset.getCommands();

        // An empty map means the commands carry no dynamic variables. The map later decides both
        // whether the missing-variable filter runs and whether commands are substituted per
        // device.
        Map<String, String> variableNames = Collections.emptyMap();

        if (PushDynamicVariablesUtils.isDynamicVariablePresent(commands)) {
            variableNames = PushDynamicVariablesUtils.getAllVariables(commands);
        }

        Set<DeviceEntity> unDiscoveredDevices = Sets.newHashSet();
        Set<DeviceEntity> unManagedDevices = Sets.newHashSet();
        Set<DeviceEntity> disabledConnectorDevices = Sets.newHashSet();
        Set<DeviceEntity> enableModeNotSupportedDevices = Sets.newHashSet();
        Set<DeviceEntity> configureModeNotSupportedDevices = Sets.newHashSet();
        // Variables are looked up for every fetched device before any filter runs, so this map
        // also holds entries for devices that are filtered out.
        Map<DeviceEntity, Set<DeviceVariable>> device2VariablesMap = Maps.newHashMap();
        Set<DeviceEntity> devicesMissingDynamicVariable = Sets.newHashSet();

        // Devices that pass every filter are grouped by zone, each paired with its DTO so the
        // entity and the object sent to the Core stay together. filteredDevices collects every
        // device rejected by a filter and is unregistered after the sending loop.
        Map<ZoneEntity, Set<Pair<DeviceEntity, software.pritanor.core_api.data.DeviceDto>>> deviceDtoMap = Maps.newHashMap();
        Set<DeviceEntity> filteredDevices = Sets.newHashSet();

        // Loop through fetched devices, validate them and fetch their Dynamic Variables
        for (DeviceEntity device : fetchedDevices) {
            Set<DeviceVariable> variables = this.getVariablesForDevice(device);
            device2VariablesMap.put(device, variables);

            log.debug("Building request for device '{}'", device.getUuid());

            // if device is not managed, filter it out
            if (!device.isManaged()) {
                log.debug("Filtering un-managed device");

                filteredDevices.add(device);
                unManagedDevices.add(device);
                continue;
            }

            // if device does not have any connection, filter it out
            if (device.getDeviceConnections().isEmpty()) {
                log.debug("Filtering un-discovered device");

                filteredDevices.add(device);
                unDiscoveredDevices.add(device);
                continue;
            }

            if (hasOnlyDisabledConnectors(device)) {
                log.debug("Filtering device due to disabled connectors");

                filteredDevices.add(device);
                disabledConnectorDevices.add(device);
                continue;
            }

            // The enable and configure mode checks apply only when the preset requires that mode.
            if (preset.isRequireEnableMode() && !device.isHasEnableMode()) {
                log.debug("Filtering device due to un-supported enable mode");

                filteredDevices.add(device);
                enableModeNotSupportedDevices.add(device);
                continue;
            }

            if (preset.isRequireConfigureMode() && !device.isHasConfigureMode()) {
                log.debug("Filtering device due to un-supported configure mode");

                filteredDevices.add(device);
                configureModeNotSupportedDevices.add(device);
                continue;
            }

            // Skipped when the commands use no variables; otherwise isDeviceMissingVariables
            // compares the device's variables with the names the commands use.
            if (!variableNames.isEmpty() && PushDynamicVariablesUtils.isDeviceMissingVariables(device2VariablesMap.get(device), variableNames)) {
                log.debug("Filtering device due to missing dynamic variables");

                filteredDevices.add(device);
                devicesMissingDynamicVariable.add(device);
                continue;
            }

            software.pritanor.core_api.data.DeviceDto deviceDto = this.createDeviceDto(device);

            Pair<DeviceEntity, software.pritanor.core_api.data.DeviceDto> deviceToDeviceDtoPair = Pair.of(device, deviceDto);

            // For a known zone, getOrDefault hands back the stored set, so the add changes it in
            // place; for a new zone, putIfAbsent stores the fresh set. Recognising the same zone
            // across devices depends on ZoneEntity equality and hashing.
            Set<Pair<DeviceEntity, software.pritanor.core_api.data.DeviceDto>> deviceToDeviceDtoSet = deviceDtoMap.getOrDefault(device.getZone(), new HashSet<>());

            deviceToDeviceDtoSet.add(deviceToDeviceDtoPair);
            deviceDtoMap.putIfAbsent(device.getZone(), deviceToDeviceDtoSet);
        }

        // Filter outcomes are recorded per category only after the loop, one entry per device
        // UUID.
        if (!unManagedDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they are un-managed", unManagedDevices.size());

            unManagedDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addUnManaged);
        }

        if (!unDiscoveredDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they are un-discovered", unDiscoveredDevices.size());

            unDiscoveredDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addUndiscovered);
        }

        if (!disabledConnectorDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they have disabled connector(s)", disabledConnectorDevices.size());

            disabledConnectorDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addDisabledConnector);
        }

        if (!enableModeNotSupportedDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they don't support enable mode", enableModeNotSupportedDevices.size());

            enableModeNotSupportedDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addEnableModeNotSupported);
        }

        if (!configureModeNotSupportedDevices.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they don't support configure mode", configureModeNotSupportedDevices.size());

            configureModeNotSupportedDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addConfigureModeNotSupported);
        }

        if (!devicesMissingDynamicVariable.isEmpty()) {
            log.debug("Filtered '{}' device(s) because they don't have variable", devicesMissingDynamicVariable.size());

            devicesMissingDynamicVariable.stream()
                    .map(DeviceEntity::getUuid)
                    .forEach(initProcessInfo::addDeviceMissingVariables);
        }

        // The preset's advanced settings become one PushAdvancedSettingsDto shared by the requests
        // of all zones.
        PushAdvancedSettingsEntity fetchedAdvancedSettings = preset.getPushAdvancedSettings();

        // An override credential is built only when overriding is enabled and at least a username
        // or a password is non-empty. For example, override on with only a password still yields a
        // credential carrying whatever username value is stored. Otherwise null is passed; the
        // override objects use 0 as their id.
        Credential credential =
                (fetchedAdvancedSettings.isOverrideCredentials()
                        && (StringUtils.isNotEmpty(fetchedAdvancedSettings.getUsername())
                        || StringUtils.isNotEmpty(fetchedAdvancedSettings.getPassword())))
                        ? Credential.newPasswordCredential(0L, fetchedAdvancedSettings.getUsername(), fetchedAdvancedSettings.getPassword())
                        : null;

        // Enable and configure passwords are overridden independently of the username and
        // password: each only when overriding is on and its own value is non-empty.
        CliModeChangePassword enablePassword =
                (fetchedAdvancedSettings.isOverrideCredentials()
                        && StringUtils.isNotEmpty(fetchedAdvancedSettings.getEnablePassword()))
                        ? new CliModeChangePassword(0L, fetchedAdvancedSettings.getEnablePassword())
                        : null;

        CliModeChangePassword configurePassword =
                (fetchedAdvancedSettings.isOverrideCredentials()
                        && StringUtils.isNotEmpty(fetchedAdvancedSettings.getConfigurePassword()))
                        ? new CliModeChangePassword(0L, fetchedAdvancedSettings.getConfigurePassword())
                        : null;

        // -1 stands for no timeout override. It is used when overriding is off or the stored
        // timeout is null, so the stored value is only unboxed when present.
        int timeout =
                (fetchedAdvancedSettings.isOverrideTimeouts() && Objects.nonNull(fetchedAdvancedSettings.getTimeout()))
                        ? fetchedAdvancedSettings.getTimeout()
                        : -1;

        PushAdvancedSettingsDto settingsDto = new PushAdvancedSettingsDto(
                fetchedAdvancedSettings.getPromptMatchingMode(),
                timeout,
                credential,
                enablePassword,
                configurePassword
        );

        // The logged number is the count of zones, since one request is sent per zone, not the
        // count of devices.
        log.debug("Sending '{}' request(s) to Core(s)", deviceDtoMap.size());

        Map<ZoneEntity, Set<DeviceEntity>> initResultMap = Maps.newHashMap();
        // A linked set keeps the order in which devices were skipped, for the addCoreNotConnected
        // records and the output group built later.
        Set<DeviceEntity> coreNotConnectedDevices = Sets.newLinkedHashSet();

        for (Map.Entry<ZoneEntity, Set<Pair<DeviceEntity, DeviceDto>>> entry : deviceDtoMap.entrySet()) {
            ZoneEntity zone = entry.getKey();

            Set<DeviceEntity> zoneDevices = new HashSet<>();
            List<DeviceDto> zoneDeviceDTOs = new ArrayList<>();

            entry.getValue().forEach(pair -> {
                zoneDevices.add(pair.getKey());
                zoneDeviceDTOs.add(pair.getValue());
            });

            log.debug("Sending request with '{}' job(s) to '{}' zone with id '{}'", zoneDeviceDTOs.size(), zone.getProxyType(), zone.getUuid());

            // A missing or disconnected Core connection skips the whole zone: its devices are
            // released at once and recorded as core-not-connected. They are not added to
            // filteredDevices, so the later unregister step does not touch them again.
            CoreConnection coreConnection = coreConnectionRegister.get(zone.getUuid());

            if (coreConnection == null) {
                log.error("Cannot send push request because Core connection not found for zone '{}", zone.getUuid());

                unregisterDevices(zoneDevices);
                coreNotConnectedDevices.addAll(zoneDevices);
                continue;
            }

            if (!coreConnection.isConnected()) {
                log.warn("Cannot send push request because Core connection not connected for zone '{}", zone.getUuid());

                coreNotConnectedDevices.addAll(zoneDevices);
                unregisterDevices(zoneDevices);
                coreNotConnectedDevices.addAll(zoneDevices);
                continue;
            }

            // The inter-connection delay is applied on the first connection only when this
            // operation has a previous operation.
            boolean applyInterConnectionDelayOnFirstConnection = operation.getPrevOperation() != null;

            ConnectionOptions connectionOptions = new ConnectionOptions();
            connectionOptions.setApplyInterConnectionDelayOnFirstConnection(applyInterConnectionDelayOnFirstConnection);
            connectionOptions.setCollectDeviceOutput(zone.isCollectDeviceOutput());

            Map<String, List<DeviceDto>> commandToDevices = new HashMap<>();

            // Without variables, all devices of the zone share one command text with the variable
            // escapes removed. With variables, substituteVariables builds the command-to-devices
            // map from the zone's device pairs and their looked-up variables.
            if (variableNames.isEmpty()) {
                commandToDevices.put(
                        PushDynamicVariablesUtils.removeEscapesOnVariables(commands),
                        zoneDeviceDTOs
                );
            } else {
                commandToDevices = PushDynamicVariablesUtils.substituteVariables(
                        commands,
                        variableNames,
                        entry.getValue(),
                        device2VariablesMap
                );
            }

            OperationPushStartRequest request = new OperationPushStartRequest();
            request.setOpId(operation.getUuid());
            request.setZoneId(zone.getUuid());
            request.setConnectionOptions(connectionOptions);
            request.setCommandToDevices(commandToDevices);
            request.setRequireEnableMode(preset.isRequireEnableMode());
            request.setRequireConfigureMode(preset.isRequireConfigureMode());
            request.setPushAdvancedSettings(settingsDto);
            request.setPushPresetId(preset.getId());

            NetxmsProxyData netxmsProxyData = this.getNetxmsProxyData(zone);
            request.setNetxmsProxyData(netxmsProxyData);

            // Operation progress is set up for the zone's device UUIDs before sending; if the send
            // fails, the same UUIDs are removed from the operation with removeJobs.
            Set<String> sentDeviceUuids = zoneDevices.stream()
                    .map(DeviceEntity::getUuid)
                    .collect(Collectors.toSet());

            operation.createOrUpdateOperationProgress(zone.getUuid(), sentDeviceUuids, coreConnection);

            boolean sent = coreConnection.send(request);

            // Only zones whose request send reports as sent enter the result and are recorded as
            // sent. A failed send counts the zone's devices as core-not-connected and also adds
            // them to filteredDevices, so the block below unregisters them.
            if (sent) {
                initResultMap.put(zone, zoneDevices);

                initProcessInfo.addSent(
                        zone.getUuid(),
                        zoneDevices.stream()
                                .map(DeviceEntity::getUuid)
                                .collect(Collectors.toSet())
                );
            } else {
                log.warn("Failed to send discovery request to zone '{}'", zone);

                operation.removeJobs(sentDeviceUuids, zone.getUuid());

                coreNotConnectedDevices.addAll(zoneDevices);
                filteredDevices.addAll(zoneDevices);
            }
        }

        // Recorded after the loop so that zones skipped for their connection and zones whose send
        // failed end up in the same list.
        coreNotConnectedDevices.stream()
                .map(DeviceEntity::getUuid)
                .forEach(initProcessInfo::addCoreNotConnected);

        // Releases every device rejected by a filter and every device of a zone whose send failed.
        if (!filteredDevices.isEmpty()) {
            log.debug("Unregistering '{}' filtered device(s)", filteredDevices.size());

            unregisterDevices(filteredDevices);
        }

        // One output group is built per non-empty outcome, in this fixed order, to replace the
        // groups deleted after the fetch.
        List<PushOutputGroupEntity> outputGroups = Lists.newArrayList();

        this.createInteractionOutputGroup(outputGroups, preset, unManagedDevices, "Un-managed devices", "Devices are not managed");
        this.createInteractionOutputGroup(outputGroups, preset, unDiscoveredDevices, "Un-discovered devices", "Device requires discovery");
        this.createInteractionOutputGroup(outputGroups, preset, disabledConnectorDevices, "Unreachable devices", "Device requires enabled connector");
        this.createInteractionOutputGroup(outputGroups, preset, enableModeNotSupportedDevices, "Device does not support enable mode", "Devices in this group do not support switching into enable (User-Exec) mode");
        this.createInteractionOutputGroup(outputGroups, preset, configureModeNotSupportedDevices, "Device does not support configure mode", "Devices in this group do not support switching into config (Configure) mode");
        this.createInteractionOutputGroup(outputGroups, preset, coreNotConnectedDevices, "Disconnected core", "Device requires connected Core");
        this.createInteractionOutputGroup(outputGroups, preset, otherJobRunningDevices, "Another job already running", "Only one job can run on a device simultaneously");
        this.createInteractionOutputGroup(outputGroups, preset, devicesMissingDynamicVariable, "Variables missing", "Devices do not have specified variables");


        // Devices handed to save are the fetched ones minus filteredDevices. That leaves the sent
        // devices plus those of zones skipped for a missing or disconnected Core connection, which
        // were never put into filteredDevices.
        Set<DeviceEntity> updatedDevices = Sets.newHashSet(fetchedDevices);
        updatedDevices.removeAll(filteredDevices);

        log.debug("Saving device(s) and push output group(s)");

        // A save failure is only logged and does not change the returned result; the requests
        // already sent stand.
        try {
            this.pushOpPersistence.save(updatedDevices, outputGroups, preset);
        } catch (Exception e) {
            log.warn("Failed to save device(s) and push output group(s)", e);
        }

        // The result holds only zones whose request was sent, each mapped to the devices in that
        // request.
        return JobAdditionResult.builder()
                .zoneMap(initResultMap)
                .build();
    }

    /**
     * Looks variables up by the device's database id, not its UUID. An absent Optional becomes an
     * empty set instead of null.
     */
    private Set<DeviceVariable> getVariablesForDevice(@NonNull DeviceEntity device) {
        Optional<DeviceVariablesData> deviceVariablesData = this.deviceVariableCoreService.getDeviceVariables(device.getId());
        if (!deviceVariablesData.isPresent()) {
            return Collections.emptySet();
        }

        return deviceVariablesData.get().getDeviceVariables();
    }

    /**
     * Appends one output group for the given devices to outputGroups, tied to the preset, and adds
     * nothing for an empty set. The output text is stored as UTF-8 bytes. Each group entry
     * references the device and also copies its descriptive fields as they are at this moment.
     */
    private void createInteractionOutputGroup(
            List<PushOutputGroupEntity> outputGroups,
            PushPresetEntity preset,
            Set<DeviceEntity> devices,
            String name,
            String output
    ) {
        if (devices.isEmpty()) {
            return;
        }

        log.debug("Creating push output group with name '{}' and '{}' device(s)", name, devices.size());

        PushOutputGroupEntity pushOutputGroup = new PushOutputGroupEntity();
        pushOutputGroup.setPushPreset(preset);
        pushOutputGroup.setName(name);
        pushOutputGroup.setOutput(output.getBytes(StandardCharsets.UTF_8));

        for (DeviceEntity device : devices) {
            OutputGroupDeviceEntity outputGroupDevice = new OutputGroupDeviceEntity();
            outputGroupDevice.setDevice(device);

            outputGroupDevice.setAddress(device.getAddress());
            outputGroupDevice.setDescription(device.getDescription());
            outputGroupDevice.setManaged(device.isManaged());
            outputGroupDevice.setVendor(device.getVendor());
            outputGroupDevice.setType(device.getType());
            outputGroupDevice.setModel(device.getModel());
            outputGroupDevice.setZoneNumber(device.getZoneNumber());

            pushOutputGroup.addOutputGroupDevice(outputGroupDevice);
        }

        outputGroups.add(pushOutputGroup);
    }

    /**
     * Builds the DTO sent to the Core from the device's UUID, address and type, with
     * sensitive-data stripping turned off. Every device connection is converted to Connection
     * through the Spring ConversionService and collected into a set, so equal converted
     * connections collapse into one.
     */
    private software.pritanor.core_api.data.DeviceDto createDeviceDto(DeviceEntity device) {
        software.pritanor.core_api.data.DeviceDto dto = new software.pritanor.core_api.data.DeviceDto();
        dto.setUuid(device.getUuid());
        dto.setAddress(device.getAddress());
        dto.setDeviceType(device.getType());
        dto.setStripSensitiveData(false);

        //construct connections set
        Set<Connection> connections = device
                .getDeviceConnections()
                .stream()
                .map(dc -> conversionService.convert(dc, Connection.class))
                .collect(Collectors.toSet());

        dto.setConnections(connections);

        return dto;
    }
}
