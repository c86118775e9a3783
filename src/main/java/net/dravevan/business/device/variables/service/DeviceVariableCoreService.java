/*
 * Puts an account-based access check in front of writes to device variables and passes reads
 * straight to the DeviceVariableDatabaseService. For delete and save, the user's account and the
 * affected device identifiers go to hasAccessOnDevices first. When that result is not permitted,
 * each identifier is logged as a warning and the result is returned without touching the data.
 * When it is permitted, the write runs and the same access-check result is returned to the caller.
 */
package net.dravevan.business.device.variables.service;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.repository.device.device_variable.DeviceVariableOperationResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariableDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariablesData;

@Service
@AllArgsConstructor
public class DeviceVariableCoreService implements IDeviceVariableCoreService {

    private static final Logger log = LoggerFactory.getLogger(DeviceVariableCoreService.class);

    private final DeviceVariableDatabaseService dataService;

    @Override
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> deleteAllVariablesForDevices(@NonNull DravevanUser dravevanUser,
                                                                                                    @NonNull Collection<DeviceIdentifier> deviceIdentifiers) {

        DeviceVariableOperationResult<Collection<DeviceIdentifier>> operationResult = dataService.hasAccessOnDevices(dravevanUser.getAccount(), deviceIdentifiers);
        if (!operationResult.isPermitted()) {
            logAccessDenied(dravevanUser, deviceIdentifiers);
            return operationResult;
        }

        dataService.deleteAllVariablesForDevices(deviceIdentifiers);

        return operationResult;
    }

    @Override
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> saveMultipleDeviceVariables(@NonNull DravevanUser dravevanUser,
                                                                                                   @NonNull Collection<DeviceVariablesData> devicesVariableData) {

        /* map all device identifiers from 'devicesVariableData' */
        Set<DeviceIdentifier> deviceIdentifiers = devicesVariableData.stream()
                .map(DeviceVariablesData::getDeviceIdentifier)
                .collect(Collectors.toSet());

        // Identifiers were gathered into a Set, so a device named in several data entries is
        // checked and logged only once.
        DeviceVariableOperationResult<Collection<DeviceIdentifier>> operationResult = dataService.hasAccessOnDevices(dravevanUser.getAccount(), deviceIdentifiers);
        if (!operationResult.isPermitted()) {
            logAccessDenied(dravevanUser, deviceIdentifiers);
            return operationResult;
        }

        dataService.saveMultipleDeviceVariables(devicesVariableData);

        return operationResult;
    }

    /**
     * Produces one warning line per device identifier rather than a single summary line.
     */
    private void logAccessDenied(@NonNull DravevanUser dravevanUser,
                                 @NonNull Collection<DeviceIdentifier> deviceIdentifiers) {

        for (DeviceIdentifier deviceIdentifier : deviceIdentifiers) {
            logAccessDenied(dravevanUser, deviceIdentifier);
        }
    }

    private void logAccessDenied(@NonNull DravevanUser dravevanUser,
                                 @NonNull DeviceIdentifier deviceIdentifier) {

        log.warn("User: '{}' without proper rights tried to access & delete all device variables for: '{}'",
                dravevanUser.getUsername(),
                deviceIdentifier);
    }

    /**
     * Returns the data service's result unchanged; this read takes no user, so no access check
     * applies.
     */
    @Override
    public Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> devices) {

        return dataService.getDeviceVariables(devices);
    }

    @Override
    public Optional<DeviceVariablesData> getDeviceVariables(@NonNull Long deviceID) {

        return dataService.getDeviceVariables(deviceID);
    }

    @Override
    public boolean hasAtLeastOneMissingVariablesInPreset(@NonNull Long pushPresetId, @NonNull Collection<String> variableKeys) {

        // Unwraps the boolean from the data service's operation result via getData; no other part
        // of that result reaches the caller.
        return dataService.hasAtLeastOneMissingVariablesInPreset(pushPresetId, variableKeys).getData();
    }
}
