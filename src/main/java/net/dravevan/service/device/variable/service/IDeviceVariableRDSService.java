/*
 * Declares the device variable persistence operations: replacing one or many devices' variable
 * sets, deleting them, reading them by identifier or by numeric ID, checking a push preset's
 * devices for missing variable keys, and checking an account's access to devices.
 */
package net.dravevan.service.device.variable.service;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

import lombok.NonNull;

import net.dravevan.business.device.variables.data.DeviceVariableOperationResult;
import net.dravevan.dto.variable.DeviceIdentifier;
import net.dravevan.dto.variable.DeviceVariablesData;
import net.dravevan.data.schema.account.SystemAccountEntity;

public interface IDeviceVariableRDSService {

    void saveDeviceVariables(@NonNull DeviceVariablesData deviceVariablesData);

    void saveMultipleDeviceVariables(@NonNull Collection<DeviceVariablesData> devicesData);

    void deleteAllDeviceVariables(@NonNull DeviceIdentifier deviceIdentifier);

    void deleteAllVariablesForDevices(@NonNull Collection<DeviceIdentifier> deviceIdentifiers);

    Optional<DeviceVariablesData> getDeviceVariables(@NonNull DeviceIdentifier device);

    Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> devices);

    Optional<DeviceVariablesData> getDeviceVariables(@NotEmpty @NonNull Long deviceID);

    /**
     * A Set<Long> argument also lands here, because the Set overload accepts only DeviceIdentifier
     * elements.
     */
    Set<DeviceVariablesData> getDeviceVariables(@NonNull Collection<Long> deviceIDs);

    boolean hasAtLeastOneMissingVariablesInPreset(long pushPresetId, @NonNull Collection<String> variableKeys);


    DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull SystemAccountEntity account, @NonNull Collection<DeviceIdentifier> devices);
}
