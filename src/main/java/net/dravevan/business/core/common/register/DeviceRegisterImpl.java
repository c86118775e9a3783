package net.dravevan.business.core.common.register;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.Tuple;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Provides implementation of device register. For now it is using in memory mapping for the implementation
 */
@Slf4j
public class DeviceRegisterImpl implements DeviceRegister {

    /**
     * getDeviceState reports NONE for devices that are not registered, and only register sets
     * PREPARING. So changeState may set neither.
     */
    private static final EnumSet<DeviceState> FORBIDDEN_CHANGE_STATES = EnumSet.of(DeviceState.NONE, DeviceState.PREPARING);

    /**
     * Keyed by device UUID, with one state and operation tuple per device. The concurrent map lets
     * threads register and remove devices without outside locking. changeState updates the tuple
     * in place.
     */
    private final Map<String, Tuple> deviceMapping = Maps.newConcurrentMap();

    @Override
    public boolean register(DeviceEntity device, AbstractOperation operation) {
        log.debug("Registering device '{}' for operation '{}' with state '{}'", device.getUuid(), operation.getUuid(), DeviceState.PREPARING);

        // putIfAbsent returns null only when the UUID had no entry. A second register for a device
        // already held by an operation returns false, and the device keeps its first operation and
        // state.
        final boolean registered = this.deviceMapping.putIfAbsent(device.getUuid(), new Tuple(DeviceState.PREPARING, operation)) == null;

        // Set initial device state
        if (registered) {
            device.setDeviceState(DeviceState.PREPARING);
        }

        log.debug("Device '{}' registered: '{}'", device.getUuid(), registered);
        return registered;
    }

    @Override
    public boolean remove(DeviceEntity device) {
        log.debug("Removing device '{}'", device.getUuid());

        // The entity is reset to NONE only when an entry was actually removed. For an unregistered
        // device its state is left as it is.
        final boolean removed = this.deviceMapping.remove(device.getUuid()) != null;

        // Reset initial device state
        if (removed) {
            device.setDeviceState(DeviceState.NONE);
        }

        log.debug("Device '{}' removed: '{}'", device.getUuid(), removed);
        return removed;
    }

    @Override
    public boolean remove(String uuid) {
        log.debug("Removing device by uuid '{}'", uuid);

        // No entity is at hand here, so only the register entry goes and no entity state is reset.
        final boolean removed = this.deviceMapping.remove(uuid) != null;

        log.debug("Device '{}' removed: '{}'", uuid, removed);
        return removed;
    }

    @Override
    public boolean changeState(final DeviceEntity device, final DeviceState newState) {
        log.debug("Changing state for device '{}'", device.getUuid());

        // Checked before the lookup, so a forbidden state throws even for a device that is not
        // registered.
        if (FORBIDDEN_CHANGE_STATES.contains(newState)) {
            throw new IllegalArgumentException("Changing device state to '" + newState + "' is not allowed");
        }

        // Get state tuple for the device
        final Tuple tuple = this.deviceMapping.get(device.getUuid());

        if (tuple == null) {
            log.warn("Device is not registered");
            return false;
        }

        log.debug("Changing state from '{}' to '{}' for device '{}'", tuple.getState(), newState, device.getUuid());

        // Update state of the tuple and sync the device state
        tuple.setState(newState);
        device.setDeviceState(newState);

        log.debug("State changed for device '{}'", device.getUuid());
        return true;
    }

    @Override
    public DeviceState getDeviceState(String deviceUuid) {
        log.debug("Getting state for device '{}'", deviceUuid);

        // Get state tuple for the device
        final Tuple tuple = this.deviceMapping.get(deviceUuid);

        if (tuple == null) {
            log.debug("Device not registered, returning '{}'", DeviceState.NONE);
            return DeviceState.NONE;
        }

        final DeviceState state = tuple.getState();

        log.debug("Returning '{}'", state);
        return state;
    }

    @Override
    public AbstractOperation getOperation(String deviceUuid) {
        log.debug("Getting operation for device '{}'", deviceUuid);

        // Get state tuple for the device
        final Tuple tuple = this.deviceMapping.get(deviceUuid);

        if (tuple == null) {
            log.debug("Device not registered");
            return null;
        }

        log.debug("Operation found for device '{}':'{}'", deviceUuid, tuple.getOp().getUuid());

        return tuple.getOp();
    }


    /**
     * Obtain all operations with matching the operation UUID or operation type.
     * <p>
     * If both {@code operationUuid} and {@code operationType} are null, all operations are returned.
     * </p>
     * If only {@code operationUuid} is provided, only the operation with the matching UUID is returned.
     *
     * <p>If only {@code operationType} is provided, all operations of that type are returned.
     * </p>
     *
     * If both {@code operationUuid} and {@code operationType} are provided, no operation is returned.
     *
     * @param operationUuid  The UUID of the operation.
     * @param operationType The type of the operation.
     */
    @Override
    public List<OperationJobInfo> findAllOperationJobs(String operationUuid, OperationType operationType) {
        log.debug("Getting all operation jobs");

        final List<OperationJobInfo> allOperations = new ArrayList<>();

        // Iterating a concurrent map is weakly consistent. Devices registered or removed during
        // the loop may or may not appear in the result.
        this.deviceMapping.forEach((deviceUuid, deviceStateAndOperationTuple) -> {
            final AbstractOperation operation = deviceStateAndOperationTuple.getOp();

            final OperationType type = resolveOperationType(operation);

            // The filters exclude each other: a UUID match needs no type and a type match needs no
            // UUID. When both are given, nothing matches. There is one entry per device, so an
            // operation over three devices gives three entries with the same operation UUID.
            final boolean matchByUuid = Objects.equals(operation.getUuid(), operationUuid) && Objects.isNull(operationType);
            final boolean matchByOperationType = Objects.equals(type, operationType) && Objects.isNull(operationUuid);
            final boolean uuidAndOperationTypeNotSpecified = Objects.isNull(operationUuid) && Objects.isNull(operationType);

            if (matchByUuid || matchByOperationType || uuidAndOperationTypeNotSpecified) {

                allOperations.add(OperationJobInfo.builder()
                        .operationUuid(operation.getUuid())
                        .type(type)
                        .deviceState(deviceStateAndOperationTuple.getState())
                        .deviceUuid(deviceUuid)
                        .build());
            }
        });

        log.debug("Returning '{}'", Arrays.toString(allOperations.toArray()));
        return allOperations;
    }

    /**
     * Any operation that is neither a discovery nor a backup is reported as PUSH, including any
     * other AbstractOperation subclass.
     */
    private OperationType resolveOperationType(AbstractOperation operation) {
        if (operation instanceof DiscoveryOperation) {
            return OperationType.DISCOVERY;
        } else if (operation instanceof BackupOperation) {
            return OperationType.BACKUP;
        } else {
            return OperationType.PUSH;
        }
    }

    @Override
    public String toString() {
        return "DeviceRegisterImpl{" +
                "deviceMapping=" + deviceMapping +
                '}';
    }
}
