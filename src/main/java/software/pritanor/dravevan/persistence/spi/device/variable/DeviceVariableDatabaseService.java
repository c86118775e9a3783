/*
 * Persistence contract for device variables grouped per device as DeviceVariablesData: bulk save,
 * bulk delete by device, and lookup by one identifier, a set of identifiers or a numeric id. It
 * also holds a preset check and an account access check. Writes and checks report through
 * operation results, while single lookups return Optional.
 */
package software.pritanor.dravevan.persistence.spi.device.variable;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

import lombok.NonNull;

import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.repository.device.device_variable.DeviceVariableOperationResult;
import net.dravevan.data.schema.account.SystemAccountEntity;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface DeviceVariableDatabaseService {

    OperationResult<Void> saveMultipleDeviceVariables(@NonNull Collection<DeviceVariablesData> data);

    OperationResult<Long> deleteAllVariablesForDevices(@NonNull Collection<DeviceIdentifier> deviceIdentifiers);

    Optional<DeviceVariablesData> getDeviceVariables(@NonNull DeviceIdentifier deviceIdentifier);

    Set<DeviceVariablesData> getDeviceVariables(@NonNull Set<DeviceIdentifier> deviceIdentifiers);

    Optional<DeviceVariablesData> getDeviceVariables(@NotEmpty @NonNull Long id);

    /**
     * Takes device names rather than identifiers, alongside the preset id.
     */
    OperationResult<Boolean> hasAtLeastOneMissingVariablesInPreset(
            @NonNull Long variablePresetId,
            @NonNull Collection<String> selectedDeviceNames);

    DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(
            @NonNull SystemAccountEntity account,
            @NonNull Collection<DeviceIdentifier> deviceIdentifiers);
}
