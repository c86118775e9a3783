package net.dravevan.business.core;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.business.core.specific.operation.scan.NetworkScanOperation;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.job.scan.ScanPreset;

/**
 * Entry point for starting core operations. Each run method turns its input into an operation
 * object and hands it to the manager, which queues it and orders it by priority.
 */
public interface CoreApi {

    /**
     * Interface for management of operations, queuing, prioritizing,...
     *
     * @return OpManagement instance
     */
    OpManagement getOpManagement();

    /**
     * Method for running discovery operations.
     * The discovery request is packaged from set of {@link DeviceEntity} objects to Operation object which is passed
     * to manager for queuing in the appropriate queue.
     * @param devices The devices which are involved in the discovery process.
     * @return DiscoveryOperation instance
     */
    DiscoveryOperation runDiscoveryOp(@NonNull Set<DeviceEntity> devices);

    /**
     * Method for running backup operations.
     * The backup request is packaged from set of {@link DeviceEntity} objects to Operation object which is passed
     * to manager for queuing in the appropriate queue.
     *
     * @param devices The devices which are involved in the backup process.
     * @return BackupOperation instance
     */
    BackupOperation runBackupOp(@NonNull Set<DeviceEntity> devices);

    /**
     * Takes the same device set as the discovery and backup methods, but returns only a
     * DiscoveryOperation. No BackupOperation is handed back to the caller.
     */
    DiscoveryOperation runDiscoveryAndBackupOps(@NonNull Set<DeviceEntity> devices);

    /**
     * Method for running push operation.
     * The push operation request is packaged from push preset. Operation object is created
     * from such entity and passed to the manager for execution, based on its state and
     * priority.
     *
     * @param pushPreset The push preset representing the operation on devices
     * @param devices The devices the push is run on
     * @return PushOperation
     */
    PushOperation runPushOp(@NonNull PushPresetEntity pushPreset, @NonNull Set<DeviceEntity> devices, @NonNull ExecutorInfo executorInfo);

    /**
     * Method for running network scan operation.
     * The scan preset objects define parameters which are used for creating the operation object,
     * passed to manager for execution, based on priority.
     *
     * @param scanPreset The preset object representing the operation on devices.
     * @return NetworkScanOperation
     */
    NetworkScanOperation runNetworkScanOp(@NonNull ScanPreset scanPreset, @NonNull ExecutorInfo executorInfo);
}
