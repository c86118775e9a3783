package net.dravevan.business.device.variables.service;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.repository.device.device_variable.DeviceVariableOperationResult;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

/**
 * Interface to provide device variable persistence methods in the core context.
 */
public interface IDeviceVariableCoreService {

    /**
     * Delete all device specific variables for each of the given 'deviceIDs'
     *
     * @param dravevanUser currently logged in user trying to delete variables for each of the device specified in 'deviceIDs'
     *                   collection
     * @param deviceIDs  collection of {@link DeviceIdentifier} representing the devices to delete variables for.
     * @return {@link DeviceVariableOperationResult} object, representing result of the deleteAllVariablesForDevices(...) operation.
     */
    DeviceVariableOperationResult<Collection<DeviceIdentifier>> deleteAllVariablesForDevices(@NonNull DravevanUser dravevanUser, @NonNull Collection<DeviceIdentifier> deviceIDs);

    /**
     * Save multiple device variables specified in 'devicesVariableData' for each device.
     *
     * @param dravevanUser              currently logged in user calling {@link #saveMultipleDeviceVariables(DravevanUser, Collection)}
     * @param devicesVariableData {@link DeviceVariablesData} objects representing devices and related device
     *                                                       variables to save to the database.
     * @return {@link DeviceVariableOperationResult} object, representing result of the {@link #saveMultipleDeviceVariables(DravevanUser, Collection)} operation.
     */
    DeviceVariableOperationResult<Collection<DeviceIdentifier>> saveMultipleDeviceVariables(@NonNull DravevanUser dravevanUser, @NonNull Collection<DeviceVariablesData> devicesVariableData);

    /**
     * Get device variables for devices given in the 'devices' set.
     *
     * @param devices a Set of {@link DeviceIdentifier} objects, representing the devices from which we wish to fetch
     *                device variables.
     * @return a Set of {@link DeviceVariablesData} objects with the device variables of the given devices.
     */
    Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> devices);

    /**
     * Get device variables for a device with specified device id.
     *
     * @param deviceID specified device identification
     * @return {@link DeviceVariablesData} of the device or an empty optional.
     */
    Optional<DeviceVariablesData> getDeviceVariables(@NonNull Long deviceID);

    /**
     * Check if at least one of the specified variable keys is missing in the push preset device variables.
     *
     * @param pushPresetId push preset id, that will be used to fetch the device variables from
     * @param variableKeys variableKeys that we want to check if they are defined in 'devices' variables or not
     * @return true if at least one of the specified 'variableKeys' is missing, false otherwise.
     */
    boolean hasAtLeastOneMissingVariablesInPreset(@NonNull Long pushPresetId, @NonNull Collection<String> variableKeys);
}
