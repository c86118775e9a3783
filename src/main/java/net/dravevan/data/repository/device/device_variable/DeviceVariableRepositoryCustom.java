package net.dravevan.data.repository.device.device_variable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceVariableEntity;

/**
 * All queries here go through DeviceVariableRepositoryCustomImpl, which forwards each call to a
 * database-specific implementation.
 */
public interface DeviceVariableRepositoryCustom {

    /**
     * Delete all variables associated with device - selected by {@link Identity}.
     *
     * @param deviceIdentities  selected devices for wanted operation
     */
    long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities);

    /** delete all variables associated with device provided in form of deviceID
     *
     * @param deviceID unique identifier of device
     */
    void deleteAllByDeviceId(@NonNull final Long deviceID);

    /** find variables associated with provided deviceID
     *
     * @param deviceID unique identifier of device
     * @return all variables associated with given deviceID
     */
    List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceId(@NonNull final Long deviceID);

    /**
     * This lookup serves devices known only by address and zone. Both arguments must be non-null.
     */
    List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceAddressAndDeviceZoneNumber(@NonNull final String address, @NonNull final String zone);

    /** check whether every device from provided identities has variables with all of the provided keys
     *
     * @param deviceIdentities list of all devices for operation
     * @param variableKeys keys which are desired to be found on ALL devices
     */
    boolean allVariablesArePresent(@NonNull final List<Identity> deviceIdentities, @NonNull final Collection<String> variableKeys);

    Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(final @NonNull Collection<DeviceIdentifier> deviceIdentifiers);

    boolean fetchDeviceIDIfExists(final @NonNull DeviceIdentifier deviceIdentifier);

    DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull final SystemAccountEntity owner, @NonNull final Collection<DeviceIdentifier> devices);
}
