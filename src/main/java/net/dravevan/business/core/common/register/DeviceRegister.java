package net.dravevan.business.core.common.register;

import java.util.List;

import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Provides an interface for device registration
 */
public interface DeviceRegister {

    /**
     * Register device uuid to the supplied operation
     *
     * @param device    target device that should be registered for the operation
     * @param operation operation to be registered for
     * @return outcome of create operation. True on success otherwise false.
     */
    boolean register(DeviceEntity device, AbstractOperation operation);

    /**
     * Removes device registration i.e. unregisters the device
     *
     * @param device target device that should be removed
     * @return outcome of removal operation. True on success otherwise false.
     */
    boolean remove(DeviceEntity device);

    /**
     * Removes device registration by uuid i.e. unregisters the device
     *
     * @param uuid UUID of the device
     * @return outcome of removal operation. True on success otherwise false.
     */
    boolean remove(String uuid);

    /**
     * @param device   device to change state for
     * @param newState new state for the device
     * @return true if new state is set
     */
    boolean changeState(DeviceEntity device, DeviceState newState);

    /**
     * @param deviceUuid device uuid
     * @return device state or {@link DeviceState#NONE} if device is not registered
     */
    DeviceState getDeviceState(final String deviceUuid);

    /**
     * Obtain operation for the device
     *
     * @param deviceUuid target device uuid
     * @return operation the device is registered for, or null if the device is not registered
     */
    AbstractOperation getOperation(final String deviceUuid);

    /**
     * Obtain all operations with matching the operation uuid or operation type
     *
     * @param operationUuid   The UUID of the operation you want to obtain.
     * @param operationType  The type of operation you want to obtain (e.g. DISCOVERY, BACKUP etc.)
     * @return List of OperationJobInfo objects representing the operation jobs that match the operation uuid or operation type.
     */
    List<OperationJobInfo> findAllOperationJobs(String operationUuid, OperationType operationType);
}
