/*
 * Stores, replaces, reads and deletes per-device variables in the database through separate reader
 * and writer repositories, converting between DTOs and entities with the mapper. Saves replace a
 * device's whole variable set: its existing rows are deleted and flushed, then the new set is
 * saved, and an empty variable set turns a save into a delete. Reads find a device either by its
 * numeric ID or by address plus zone, and they group the variables under a DeviceIdentifier. Most
 * public operations time themselves with a StopWatch created by startLog and closed by stopAndLog,
 * which logs the duration at debug level.
 */
package net.dravevan.service.device.variable.service;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.database.repository.DeviceVariableRepository;
import net.dravevan.business.device.variables.data.DeviceVariableOperationResult;
import net.dravevan.dto.variable.DeviceIdentifier;
import net.dravevan.dto.variable.DeviceVariable;
import net.dravevan.dto.variable.DeviceVariablesData;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceVariableEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.device.variable.mapper.DeviceVariableMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

/**
 * Spring service; Lombok generates a constructor taking the final fields, which Spring uses for
 * injection.
 */
@Service
@RequiredArgsConstructor
public class DeviceVariableRDSService implements IDeviceVariableRDSService {

    private static final Logger log = LoggerFactory.getLogger(DeviceVariableRDSService.class);

    /**
     * Lombok adds a null check for this argument to the generated constructor, so the service
     * cannot be built without a mapper.
     */
    @NonNull
    private final DeviceVariableMapper mapper;

    /**
     * Reads go through the reader, and all deletes, flushes and saves go through the writer.
     */
    private final DeviceVariableRepository.Reader readerRepository;
    private final DeviceVariableRepository.Writer writerRepository;

    /**
     * Used only by hasAtLeastOneMissingVariablesInPreset, to load the preset and its push targets.
     */
    private final PushPresetRepository pushPresetRepository;

    /**
     * Deletes every variable row of one device by its numeric ID. An identifier without an ID is
     * logged as an error and ignored, with no lookup by address and zone.
     */
    @Override
    @Transactional
    public void deleteAllDeviceVariables(@NonNull DeviceIdentifier deviceIdentifier) {

        StopWatch operationStopWatch = startLog("deleteAllDeviceVariables(deviceIdentifier)");

        final Optional<Long> deviceIDOpt = deviceIdentifier.getDeviceID();
        if (!deviceIDOpt.isPresent()) {
            log.error("Unable to perform deleteAllDeviceVariables - device UUID is missing!");
            return;
        }

        final Long deviceID = deviceIDOpt.get();
        this.writerRepository.deleteAllByDeviceId(deviceID);

        stopAndLog(operationStopWatch);
    }

    /**
     * Bulk delete: identifiers that are invalid, that appear in the repository's returned set, or
     * that lack a numeric ID are dropped, and the rest are deleted in one call by ID.
     */
    @Override
    @Transactional
    public void deleteAllVariablesForDevices(@NonNull Collection<DeviceIdentifier> deviceIdentifiers) {

        final StopWatch operationStopWatch = startLog("deleteAllVariablesForDevices(deviceIdentifiers)");

        // The returned set is used as the identifiers to leave out: each one is logged and then
        // excluded from the delete below.
        final Set<DeviceIdentifier> unrecognizedIdentifiers = this.readerRepository.fetchMultipleDeviceIDIfExists(deviceIdentifiers);

        if (!unrecognizedIdentifiers.isEmpty()) {
            for (final DeviceIdentifier unrecognizedIdentifier : unrecognizedIdentifiers) {
                log.debug("Unrecognized device to delete: '{}'", unrecognizedIdentifier.toString());
            }
        }

        // Example: A (ID 3), B (ID 4, in the returned set) and C (valid but without an ID) yield
        // {3}.
        final Set<Long> deviceVariableIDs2prune = deviceIdentifiers.stream()
                .filter(DeviceIdentifier::isValid)
                .filter(deviceIdentifier -> !unrecognizedIdentifiers.contains(deviceIdentifier))
                .map(DeviceIdentifier::getDeviceID)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

        this.writerRepository.deleteAllByDeviceIdIn(deviceVariableIDs2prune);

        stopAndLog(operationStopWatch);
    }

    /**
     * Replaces the full variable set of one device. Invalid identifiers and unknown devices are
     * skipped, and an empty set deletes everything. Otherwise the old rows are deleted and the
     * newly mapped rows saved, all in the same transaction.
     */
    @Override
    @Transactional
    public void saveDeviceVariables(@NonNull DeviceVariablesData deviceVariablesData) {

        final StopWatch operationStopWatch = startLog("saveDeviceVariables(deviceVariablesData)");

        if(!deviceVariablesData.getDeviceIdentifier().isValid()) {
            log.warn("Operation saveMultipleDeviceVariables - skipping variables store for identifier: '{}' due to missing UUID or combination Address+Zone", deviceVariablesData);
            stopAndLog(operationStopWatch);
            return;
        }

        final DeviceIdentifier deviceIdentifier = deviceVariablesData.getDeviceIdentifier();
        if(!deviceIdentifier.getDeviceID().isPresent()) {

            // Only reached when the identifier has no numeric ID; a false answer ends the call
            // here.
            final boolean deviceExists = this.readerRepository.fetchDeviceIDIfExists(deviceIdentifier);

            if(!deviceExists) {
                log.warn("Operation saveMultipleDeviceVariables - skipping variables store for identifier: '{}' - no such device found in database!", deviceIdentifier);
                return;
            }
        }

        // an empty variable collection means delete all variables of the device
        if (deviceVariablesData.getDeviceVariables().isEmpty()) {

            log.info("Operation saveMultipleDeviceVariables - found empty collection of variables to store for identifier: '{}' - assuming delete operation", deviceVariablesData);
            // Called on this instance, so it runs inside the current transaction rather than
            // through the Spring proxy.
            this.deleteAllDeviceVariables(deviceIdentifier);
            stopAndLog(operationStopWatch);
            return;
        }

        // Collected into a set, so variables that map to equal entities are stored only once.
        final Set<DeviceVariableEntity> entities2store = deviceVariablesData.getDeviceVariables().stream()
                .map(deviceVariable -> mapper.toEntity(deviceIdentifier, deviceVariable))
                .collect(Collectors.toSet());

        // Requires the identifier to carry a numeric ID at this point; get() throws
        // NoSuchElementException if it does not.
        this.writerRepository.deleteAllByDeviceId(deviceIdentifier.getDeviceID().get());

        // flush the deletes before the new entities are persisted
        this.writerRepository.flush();
        // saveAllAndFlush writes the inserts immediately, so constraint errors surface inside this
        // call rather than at commit.
        this.writerRepository.saveAllAndFlush(entities2store);

        stopAndLog(operationStopWatch);
    }

    /**
     * Batch version of saveDeviceVariables: one existence lookup for all identifiers, one bulk
     * delete for all accepted devices and one bulk save, all in a single transaction.
     */
    @Override
    @Transactional
    public void saveMultipleDeviceVariables(@NonNull Collection<DeviceVariablesData> devicesData) {

        final StopWatch operationStopWatch = startLog("saveMultipleDeviceVariables(devicesData)");

        // 1) find the identifiers of devices unknown to the database
        final Set<DeviceIdentifier> deviceIdentifiers = devicesData.stream()
                .map(DeviceVariablesData::getDeviceIdentifier)
                .collect(Collectors.toSet());

        // Devices in this returned set are skipped in the loop below.
        final Set<DeviceIdentifier> unrecognizedIdentifiers = this.readerRepository.fetchMultipleDeviceIDIfExists(deviceIdentifiers);

        // 2) map new variables to entities
        final Set<DeviceVariableEntity> entities2store = new HashSet<>();
        // Holds the ID of every accepted device, whether it sent new variables or an empty set, so
        // both cases have their old variables removed.
        final Set<Long> deviceIDs2pruneVariables = new HashSet<>();
        for (final DeviceVariablesData data : devicesData) {

            final DeviceIdentifier deviceIdentifier = data.getDeviceIdentifier();
            if (!deviceIdentifier.isValid()) {
                log.warn("Operation saveMultipleDeviceVariables - skipping variables store for identifier: '{}' due to missing UUID or combination Address+Zone", data);
                continue;
            }

            // Unlike saveDeviceVariables, an identifier without a numeric ID is skipped here
            // rather than looked up.
            if (unrecognizedIdentifiers.contains(deviceIdentifier) || !deviceIdentifier.getDeviceID().isPresent()) {
                log.warn("Operation saveMultipleDeviceVariables - skipping variables store for identifier: '{}' - no such device found in database!", data);
                continue;
            }

            final Set<DeviceVariable> deviceVariables = data.getDeviceVariables();
            if (deviceVariables.isEmpty()) {
                log.info("Operation saveMultipleDeviceVariables - found empty collection of variables to store for identifier: '{}' - assuming delete operation", deviceIdentifier);
                deviceIDs2pruneVariables.add(deviceIdentifier.getDeviceID().get());
                continue;
            }

            // Example: A (ID 1, variables x and y) and B (ID 2, empty set) give prune IDs {1, 2}
            // and entities for x and y only.
            deviceIDs2pruneVariables.add(deviceIdentifier.getDeviceID().get());
            entities2store.addAll(deviceVariables.stream()
                    .map(deviceVariable -> this.mapper.toEntity(deviceIdentifier, deviceVariable))
                    .collect(Collectors.toSet()));
        }

        // 3) prune all variables of the target devices
        if (!deviceIDs2pruneVariables.isEmpty()) {
            this.writerRepository.deleteAllByDeviceIdIn(deviceIDs2pruneVariables);

            // flush the deletes before the new entities are persisted
            this.writerRepository.flush();
        }

        // 4) nothing more to do -> no variables to add
        if (entities2store.isEmpty()) {
            // Reached when every accepted device sent an empty set or no device was accepted; any
            // deletes above still stand.
            stopAndLog(operationStopWatch);
            return;
        }

        // 5) persist new entities
        this.writerRepository.saveAllAndFlush(entities2store);

        stopAndLog(operationStopWatch);
    }

    /**
     * Looks up one device. With a numeric ID it delegates to the ID overload, which yields empty
     * when the device has no variables. Without an ID it queries by address and zone and always
     * returns a value, possibly with an empty variable set.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceVariablesData> getDeviceVariables(@NonNull DeviceIdentifier device) {

        final StopWatch operationStopWatch = startLog("getDeviceVariables(device)");

        if (device.getDeviceID().isPresent()) {
            // This timer is closed before delegating, because the ID overload starts and logs its
            // own.
            stopAndLog(operationStopWatch);
            return getDeviceVariables(device.getDeviceID().get());
        }

        final List<DeviceVariableEntity> entityData = this.readerRepository.getDeviceVariableEntitiesByDevice_AddressAndDevice_ZoneNumber(device.getDeviceAddress(), device.getDeviceZone());

        // LinkedHashSet keeps the order in which the repository returned the rows.
        final Set<DeviceVariable> deviceVariables = entityData.stream()
                .map(entity -> mapper.toDTO(device, entity))
                .collect(Collectors.toCollection(LinkedHashSet::new));

        stopAndLog(operationStopWatch);
        return Optional.of(DeviceVariablesData.of(device, deviceVariables));
    }

    /**
     * Resolves each identifier through the single-identifier overload, one query per device. When
     * that overload returns empty, an empty variable set is put in its place, so devices without
     * variables still appear.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> devices) {

        final StopWatch operationStopWatch = startLog("getDeviceVariables(devices)");

        final Set<DeviceVariablesData> returnValue = new HashSet<>();

        for (final DeviceIdentifier device : devices) {

            final Optional<DeviceVariablesData> deviceVariablesData = this.getDeviceVariables(device);

            if (!deviceVariablesData.isPresent()) {
                returnValue.add(DeviceVariablesData.of(device, Collections.emptySet()));
                continue;
            }

            returnValue.add(deviceVariablesData.get());
        }

        stopAndLog(operationStopWatch);
        return returnValue;
    }

    /**
     * Loads one device's variables by ID and builds its identifier from the device attached to the
     * first row, since every row of this query belongs to that same device. With no rows, the
     * result is empty.
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<DeviceVariablesData> getDeviceVariables(@NotEmpty @NonNull Long deviceID) {

        final StopWatch operationStopWatch = startLog("getDeviceVariables(deviceID)");

        final List<DeviceVariableEntity> entityData = this.readerRepository.getDeviceVariableEntitiesByDevice_Id(deviceID);
        if (entityData == null || entityData.isEmpty()) {
            return Optional.empty();
        }

        // Only the device fields of this first row are read; the whole list is passed to the
        // mapper below.
        final DeviceVariableEntity firstEntity = (DeviceVariableEntity) entityData.toArray()[0];
        final String deviceAddress = firstEntity.getDevice().getAddress();
        final String deviceDescription = firstEntity.getDevice().getDescription();
        final String deviceZoneNumber = firstEntity.getDevice().getZoneNumber();

        stopAndLog(operationStopWatch);
        return Optional.of(this.mapper.toDataDTO(DeviceIdentifier.of(deviceAddress, deviceZoneNumber, deviceDescription, deviceID), entityData));
    }

    /**
     * Loads variables for many device IDs in one query and groups them per device. IDs without any
     * variable rows are absent from the result, and no rows at all give an empty set.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<DeviceVariablesData> getDeviceVariables(@NonNull Collection<Long> deviceIDs) {

        final StopWatch operationStopWatch = startLog("getDeviceVariables(deviceIDs)");

        final List<DeviceVariableEntity> entityData = this.readerRepository.getDeviceVariableEntitiesByDevice_IdIn(deviceIDs);
        if (entityData == null || entityData.isEmpty()) {
            stopAndLog(operationStopWatch);
            return Collections.emptySet();
        }

        final Map<DeviceIdentifier, Set<DeviceVariable>> device2VariablesMap = new HashMap<>();

        // Reused while consecutive rows belong to the same device ID, so a new identifier is built
        // only when the ID changes. For rows of devices 5, 5 and 7 it is built twice.
        DeviceIdentifier deviceIdentifierCached = null;
        for (final DeviceVariableEntity variableEntity : entityData) {

            final Long deviceID = variableEntity.getDeviceID();

            if (deviceIdentifierCached == null || !deviceIdentifierCached.getDeviceID().isPresent() || !deviceIdentifierCached.getDeviceID().get().equals(deviceID)) {
                final String deviceAddress = variableEntity.getDevice().getAddress();
                final String deviceDescription = variableEntity.getDevice().getDescription();
                final String deviceZone = variableEntity.getDevice().getZoneNumber();
                deviceIdentifierCached = DeviceIdentifier.of(deviceAddress, deviceZone, deviceDescription, deviceID);
            }

            // getOrDefault returns the stored set for a known identifier, which is then filled in
            // place. For a new identifier, putIfAbsent registers the fresh set.
            final Set<DeviceVariable> deviceVariables = device2VariablesMap.getOrDefault(deviceIdentifierCached, new HashSet<>());
            deviceVariables.add(mapper.toDTO(deviceIdentifierCached, variableEntity));
            device2VariablesMap.putIfAbsent(deviceIdentifierCached, deviceVariables);
        }

        final Set<DeviceVariablesData> returnValue = new HashSet<>();

        device2VariablesMap.forEach((deviceIdentifier, deviceVariables) -> returnValue.add(DeviceVariablesData.of(deviceIdentifier, deviceVariables)));

        stopAndLog(operationStopWatch);
        return returnValue;
    }

    /**
     * Returns the negation of the repository's allVariablesArePresent check over the preset's
     * target device IDs. An unknown preset ID returns false rather than failing.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean hasAtLeastOneMissingVariablesInPreset(long pushPresetId, @NonNull Collection<String> variableKeys) {
        log.debug("[hasAtLeastOneMissingVariablesInPreset] Checking...");

        Optional<PushPresetEntity> pushPresetOpt = this.pushPresetRepository.findById(pushPresetId);
        if (!pushPresetOpt.isPresent()) {
            return false;
        }
        PushPresetEntity pushPreset = pushPresetOpt.get();

        // fetch all target devices of the preset
        log.debug("[hasAtLeastOneMissingVariablesInPreset] Fetching push targets");
        Set<DeviceEntity> allPushPresentDevices = pushPreset.getAllPushTargets();
        log.debug("[hasAtLeastOneMissingVariablesInPreset] Push targets fetched");

        Set<Long> deviceIds = allPushPresentDevices.stream()
                .map(AbstractEntity::getId)
                .collect(Collectors.toSet());

        boolean someVariablesAreMissing = !this.readerRepository.allVariablesArePresent(deviceIds, variableKeys);
        log.debug("[hasAtLeastOneMissingVariablesInPreset] Returning '{}'", someVariablesAreMissing);
        return someVariablesAreMissing;
    }

    /**
     * Passes the access check straight to the reader repository, which produces the result.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull SystemAccountEntity account, @NonNull Collection<DeviceIdentifier> devices) {

        return this.readerRepository.hasAccessOnDevices(account, devices);
    }

    /**
     * Each stopwatch holds a single task, so its total time equals that task's time; stopping it a
     * second time throws IllegalStateException.
     */
    private static void stopAndLog(@NonNull StopWatch stopWatch) {

        stopWatch.stop();
        log.debug("Operation: '{}' took {} ms", stopWatch.getLastTaskName(), stopWatch.getTotalTimeMillis());
    }

    /**
     * Creates a new stopwatch per call, so concurrent calls on this singleton service never share
     * timing state. The caller must hand it to stopAndLog.
     */
    private static StopWatch startLog(@NonNull String taskName) {

        final StopWatch stopWatch = new StopWatch();
        stopWatch.start(taskName);

        return stopWatch;
    }
}
