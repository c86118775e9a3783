/*
 * Persists and reads the key/value variables attached to devices, going through a device-variable
 * repository and a push-preset repository inside Spring transactions. Writes first ask the
 * repository which of the given device identifiers it does not recognise, then act only on
 * identifiers that are valid, recognised and carry a device ID. Saving replaces a device's
 * variables by deleting its stored rows before inserting the new ones in the same transaction, and
 * an empty variable set clears them. Reads look a device up by ID when one is present, else by
 * address and zone, and map entities to models through the shared mapper. Each repository failure
 * is logged at debug level and rethrown unchanged.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.variable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.repository.device.device_variable.DeviceVariableOperationResult;
import net.dravevan.data.repository.device.device_variable.DeviceVariableRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceVariableEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariableDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

@Service
public class DeviceVariableDatabaseServiceImpl implements DeviceVariableDatabaseService {
    
    private static final Logger log = LoggerFactory.getLogger(DeviceVariableDatabaseServiceImpl.class);
    
    /**
     * Converts between variable entities and models in both directions; every read and save path
     * here goes through it.
     */
    @NonNull
    private final DeviceVariableMapper mapper;
    private final DeviceVariableRepository deviceVariableRepository;
    private final PushPresetRepository pushPresetRepository;
    
    public DeviceVariableDatabaseServiceImpl(
            @NonNull final DeviceVariableMapper mapper,
            final DeviceVariableRepository deviceVariableRepository,
            final PushPresetRepository pushPresetRepository
    ) {
        this.mapper = mapper;
        this.deviceVariableRepository = deviceVariableRepository;
        this.pushPresetRepository = pushPresetRepository;
    }
    
    /**
     * Deletes every stored variable of the given devices and reports how many rows the repository
     * says it removed; devices that are invalid, unrecognised or lack a device ID are skipped
     * rather than failing the call.
     */
    @Transactional
    @Override
    public OperationResult<Long> deleteAllVariablesForDevices(@NonNull Collection<DeviceIdentifier> deviceIdentifiers) {
        log.debug("[deleteAllVariablesForDevices] device identifiers = '{}'", deviceIdentifiers);
        
        // Short-circuits before any repository query, so an empty input always costs nothing and
        // reports 0 deleted.
        if (deviceIdentifiers.isEmpty()) {
            log.debug("[deleteAllVariablesForDevices] returning success of 0 deleted due to empty device identifiers");
            return OperationResult.ofSuccess(0L);
        }
        
        final Set<DeviceIdentifier> unrecognizedIdentifiers;
        
        try {
            unrecognizedIdentifiers = this.deviceVariableRepository.fetchMultipleDeviceIDIfExists(deviceIdentifiers);
        } catch (Exception e) {
            log.debug("[deleteAllVariablesForDevices] failed to fetch unrecognized device identifiers", e);
            throw e;
        }
        
        // Unrecognised identifiers are only logged here; they are filtered out below instead of
        // aborting the delete.
        if(!unrecognizedIdentifiers.isEmpty()) {
            for (DeviceIdentifier unrecognizedIdentifier : unrecognizedIdentifiers) {
                log.debug("[deleteAllVariablesForDevices] Unrecognized device to delete: '{}'", unrecognizedIdentifier.toString());
            }
        }
    
        // Keeps identifiers that are valid, not in the unrecognised set and hold a device ID,
        // collected as a set so repeated IDs are deleted once; e.g. an invalid identifier, an
        // unrecognised one and one with ID 7 leave just {7}.
        final Set<Long> deviceVariableIDs2prune = deviceIdentifiers.stream()
            .filter(DeviceIdentifier::isValid)
            .filter(deviceIdentifier -> !unrecognizedIdentifiers.contains(deviceIdentifier))
            .map(DeviceIdentifier::getDeviceID)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toSet());
    
        final List<Identity> identities2prune = deviceVariableIDs2prune.stream().map(Identity::of).collect(Collectors.toList());
            
        final long deleted;
    
        try {
            // The result count comes straight from the repository.
            deleted = this.deviceVariableRepository.deleteAllByDeviceIdentityIn(identities2prune);
            log.debug("[deleteAllVariablesForDevices] deleted = '{}'", deleted);
        } catch (Exception e) {
            log.debug("[deleteAllVariablesForDevices] failed to delete device variables", e);
            throw e;
        }
        
        return OperationResult.ofSuccess(deleted);
    }

    /**
     * Replaces the variables of each recognised device with the set supplied for it; an empty set
     * removes all of that device's variables and stores nothing for it.
     */
    @Transactional
    @Override
    public OperationResult<Void> saveMultipleDeviceVariables(@NonNull Collection<DeviceVariablesData> deviceVariablesData) {
        log.debug("[saveMultipleDeviceVariables] device variables Data = '{}'", deviceVariablesData);
        
        if(deviceVariablesData.isEmpty()) {
            log.debug("[saveMultipleDeviceVariables] returning success due to empty device variables data");
            return OperationResult.ofSuccess();
        }
        
        // Collected as a set so each device is looked up once even when several data entries share
        // an identifier.
        final Set<DeviceIdentifier> deviceIdentifiers = deviceVariablesData.stream()
            .map(DeviceVariablesData::getDeviceIdentifier)
            .collect(Collectors.toSet());
        
        final Set<DeviceIdentifier> unrecognizedIdentifiers;
        
        try {
            unrecognizedIdentifiers = this.deviceVariableRepository.fetchMultipleDeviceIDIfExists(deviceIdentifiers);
        } catch (Exception e) {
            log.debug("[saveMultipleDeviceVariables] failed to fetch unrecognized device identifiers", e);
            throw e;
        }
        
        Set<DeviceVariableEntity> entities2store = new HashSet<>();
        Set<Long> deviceIDs2pruneVariables = new HashSet<>();
        
        for (DeviceVariablesData data : deviceVariablesData) {
            final DeviceIdentifier deviceIdentifier = data.getDeviceIdentifier();
            
            if(!deviceIdentifier.isValid()) {
                log.debug("[saveMultipleDeviceVariables] skipping variables store for identifier: '{}' due to missing UUID or combination Address+Zone", data);
                continue;
            }
            
            // Identifiers without a device ID are skipped as well, because the prune below and the
            // mapper's stored device ID both need it.
            if(unrecognizedIdentifiers.contains(deviceIdentifier) || !deviceIdentifier.getDeviceID().isPresent()) {
                log.debug("[saveMultipleDeviceVariables] skipping variables store for identifier: '{}' - no such device found in database!", data);
                continue;
            }
    
            final Set<DeviceVariable> deviceVariables = data.getDeviceVariables();
            
            // An empty variable set marks the device for pruning only, so its old variables are
            // removed and none are written.
            if (deviceVariables.isEmpty()) {
                log.debug("[saveMultipleDeviceVariables] found empty collection of variables to store for identifier: '{}' - assuming delete operation", deviceIdentifier);
    
                deviceIdentifier.getDeviceID().ifPresent(deviceIDs2pruneVariables::add);
                continue;
            }
            
            // Devices with new variables are pruned too, which is what makes this a replace rather
            // than a merge.
            deviceIdentifier.getDeviceID().ifPresent(deviceIDs2pruneVariables::add);
            entities2store.addAll(deviceVariables.stream()
                .map(deviceVariable -> this.mapper.toEntity(deviceIdentifier, deviceVariable))
                .collect(Collectors.toSet()));
        }
        
        // Old rows must be deleted before the save below; doing it afterwards would also remove
        // the rows just written, and both steps share one transaction.
        if (!deviceIDs2pruneVariables.isEmpty()) {
            // remove previously stored variables of these devices
            final List<Identity> identities2pruneVariables = deviceIDs2pruneVariables.stream().map(Identity::of).collect(Collectors.toList());
    
            try {
                this.deviceVariableRepository.deleteAllByDeviceIdentityIn(identities2pruneVariables);
            } catch (Exception e) {
                log.debug("[saveMultipleDeviceVariables] failed to delete existing device variables", e);
                throw e;
            }
        }
        
        // Reached when every entry was skipped or asked only for deletion; any prune above has
        // already run, so the call still counts as success.
        if(entities2store.isEmpty()) {
            log.debug("[saveMultipleDeviceVariables] failed to store device variables - entities collection empty");
            return OperationResult.ofSuccess();
        }
    
        try {
            this.deviceVariableRepository.saveAll(entities2store);
        } catch (Exception e) {
            log.debug("[saveMultipleDeviceVariables] failed to save device variables", e);
            throw e;
        }
        
        log.debug("[saveMultipleDeviceVariables] device variables stored");
        return OperationResult.ofSuccess();
    }

    /**
     * Looks up by device ID when the identifier carries one, delegating to the ID overload;
     * otherwise queries by address and zone and always returns a present result, possibly with an
     * empty variable set, tagged with the identifier exactly as given.
     */
    @Transactional(readOnly = true)
    @Override
    public Optional<DeviceVariablesData> getDeviceVariables(@NonNull DeviceIdentifier device) {
        log.debug("[getDeviceVariables] device identifier = '{}'", device);
        
        Optional<Long> deviceID = device.getDeviceID();
        
        if (deviceID.isPresent()) {
            return this.getDeviceVariables(deviceID.get());
        }
        
        final List<DeviceVariableEntity> entityData;

        try {
            entityData = this.deviceVariableRepository.getDeviceVariableEntitiesByDeviceAddressAndDeviceZoneNumber(
                device.getDeviceAddress(),
                device.getDeviceZone()
            );
        } catch (Exception e) {
            log.debug("[getDeviceVariables] failed to get device variables data based on device address and zone number", e);
            throw e;
        }
    
        // The LinkedHashSet keeps the repository's row order while dropping models that compare
        // equal.
        final Set<DeviceVariable> deviceVariables = entityData.stream()
            .map(entity -> this.mapper.toModel(device, entity))
            .collect(Collectors.toCollection(LinkedHashSet::new));
        
        final DeviceVariablesData result = DeviceVariablesData.of(device, deviceVariables);
        
        log.debug("[getDeviceVariables] returning = '{}'", result);
        return Optional.of(result);
    }

    /**
     * Returns one data entry per input identifier, substituting an empty variable set when a
     * lookup yields nothing, so callers can tell known-but-empty devices from absent ones.
     */
    @Transactional(readOnly = true)
    @Override
    public Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> devices) {
        log.debug("[getDeviceVariables] devices = '{}'", devices);
        
        if (devices.isEmpty()) {
            log.debug("[getDeviceVariables] returning empty set due to empty device identifiers");
            return Collections.emptySet();
        }
    
        final Set<DeviceVariablesData> returnValue = new HashSet<>();
        
        for (DeviceIdentifier device : devices) {
            final Optional<DeviceVariablesData> deviceVariablesData = this.getDeviceVariables(device);
            
            if(deviceVariablesData.isPresent()) {
                returnValue.add(deviceVariablesData.get());
            } else {
                // Only the ID path can come back empty, when the device has no stored variables.
                returnValue.add(DeviceVariablesData.of(device, Collections.emptySet()));
            }
        }
        
        log.debug("[getDeviceVariables] returning = '{}'", returnValue);
        return returnValue;
    }

    /**
     * Returns empty when the device has no stored variables, so a device without variables and an
     * unknown ID look the same to callers.
     */
    @Transactional(readOnly = true)
    @Override
    public Optional<DeviceVariablesData> getDeviceVariables(@NotEmpty @NonNull Long deviceID) {
        log.debug("[getDeviceVariables] device id = '{}'", deviceID);
        
        final List<DeviceVariableEntity> entityData;
        
        try {
            entityData = this.deviceVariableRepository.getDeviceVariableEntitiesByDeviceId(deviceID);
        } catch (Exception e) {
            log.debug("[getDeviceVariables] failed to get device variables data based on device id", e);
            throw e;
        }

        if (entityData == null || entityData.isEmpty()) {
            log.debug("[getDeviceVariables] device variables empty");
            return Optional.empty();
        }
        
        // All rows come from one device-ID query, so the first row's device supplies the address,
        // zone and description used for the whole result.
        final DeviceVariableEntity firstEntity = (DeviceVariableEntity) entityData.toArray()[0];

        final String deviceAddress = firstEntity.getDevice().getAddress();
        final String deviceDescription = firstEntity.getDevice().getDescription();
        final String deviceZoneNumber = firstEntity.getDevice().getZoneNumber();
        
        // The identifier is rebuilt from the stored device fields plus the requested ID; this path
        // uses a plain HashSet, so unlike the address/zone path the order is not kept.
        final Set<DeviceVariable> variables =  entityData.stream()
            .map(entity -> this.mapper.toModel(DeviceIdentifier.of(deviceAddress, deviceZoneNumber, deviceDescription, deviceID), entity))
            .collect(Collectors.toSet());
        
        final DeviceVariablesData result = DeviceVariablesData.of(DeviceIdentifier.of(deviceAddress, deviceZoneNumber, deviceDescription, deviceID), variables);
        
        log.debug("[getDeviceVariables] returning = '{}'", result);
        return Optional.of(result);
    }

    /**
     * Answers true when at least one of the given keys is absent on at least one device targeted
     * by the push preset; an empty key collection or an unknown preset yields false without
     * checking variables.
     */
    @Transactional(readOnly = true)
    @Override
    public OperationResult<Boolean> hasAtLeastOneMissingVariablesInPreset(
            @NonNull Long pushPresetId,
            @NonNull Collection<String> variableKeys
    ) {
        
        log.debug("[hasAtLeastOneMissingVariablesInPreset] pushPresetId = '{}', variableKeys = '{}'", pushPresetId, variableKeys);
        
        if (variableKeys.isEmpty()) {
            log.debug("[hasAtLeastOneMissingVariablesInPreset] returning false due to empty variable keys collection");
            return OperationResult.ofSuccess(false);
        }
        
        final Optional<PushPresetEntity> pushPresetOpt;
        
        try {
            pushPresetOpt = this.pushPresetRepository.findById(pushPresetId);
        } catch (Exception e) {
            log.debug("[hasAtLeastOneMissingVariablesInPreset] failed to find push preset", e);
            throw e;
        }
        
        if(!pushPresetOpt.isPresent()) {
            return OperationResult.ofSuccess(false);
        }
        
        final PushPresetEntity pushPreset = pushPresetOpt.get();
        // Every push target of the preset is checked, turned into identities for the repository
        // query.
        final Set<DeviceEntity> allPushPresentDevices = pushPreset.retrieveAllPushTargets();
        
        final List<Identity> deviceIdentities = allPushPresentDevices.stream()
            .map(deviceEntity -> Identity.of(deviceEntity.getId()))
            .collect(Collectors.toList());
        
        final boolean someVariablesAreMissing;
        
        try {
            // The repository reports whether all keys are present on all devices; the negation
            // turns that into "some are missing".
            someVariablesAreMissing = !this.deviceVariableRepository.allVariablesArePresent(deviceIdentities, variableKeys);
        } catch (Exception e) {
            log.debug("[hasAtLeastOneMissingVariablesInPreset] failed to verify presence of device variables", e);
            throw e;
        }
        
        log.debug("[hasAtLeastOneMissingVariablesInPreset] returning '{}'", someVariablesAreMissing);
        return OperationResult.ofSuccess(someVariablesAreMissing);
    }

    /**
     * Checks whether the account may access the given devices, delegating to the repository; an
     * empty device collection is treated as permitted without a query.
     */
    @Transactional(readOnly = true)
    @Override
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(
            @NonNull SystemAccountEntity account,
            @NonNull Collection<DeviceIdentifier> devices
    ) {
        log.debug("[hasAccessOnDevices] account = '{}', devices = '{}'", account, devices);
        
        if(devices.isEmpty()) {
            log.debug("[hasAccessOnDevices] returning permitted result due to empty devices collection");
            return DeviceVariableOperationResult.of(true);
        }
    
        try {
            final DeviceVariableOperationResult<Collection<DeviceIdentifier>> result = this.deviceVariableRepository.hasAccessOnDevices(account, devices);
            log.debug("[hasAccessOnDevices] returning = '{}'", result);
            return result;
        } catch (Exception e) {
            log.debug("[hasAccessOnDevices] failed to verify access to the devices", e);
            throw e;
        }
    }
}
