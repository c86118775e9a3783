package software.pritanor.dravevan.nms.impl.adapter.persistence;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;
import software.pritanor.dravevan.nms.impl.sync_operation.LocalZone;
import software.pritanor.dravevan.nms.impl.use_case.sync.operation.SyncOperationContext;
import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;

/**
 * Port between the sync use case and storage.
 */
public interface SyncOperationPersistence {

    /**
     * This method returns a local system with top zone populated with all its zones and nodes by their ids passed as parameter.
     *
     * @param zonesIds ids of zones
     * @return model of local system containing zones and nodes based on their passed ids
     */
    LocalSystem getLocalSystem(@NonNull final Set<Long> zonesIds);

    /**
     * This method returns a local zone and all its children by zone with given remote id.
     *
     * @param remoteZoneId remote id of zone
     * @return all zones related to remote id
     */
    Optional<LocalZone> getLocalZoneDevicesByRemoteUuid(@NonNull final String remoteZoneId);

    /**
     * Failures are thrown as SyncOperationException, not returned as a Result like the licensing
     * server does.
     */
    BackupServiceParamsFromLocalSync createAndUpdate(@NonNull LocalSystem localSystem, @NonNull final SyncOperationContext syncOperationContext)
            throws SyncOperationException;

    /**
     * Same contract as createAndUpdate, with deletion added. Both return the backup service
     * parameters derived from the local sync.
     */
    BackupServiceParamsFromLocalSync createUpdateAndDelete(@NonNull LocalSystem localSystem, @NonNull final SyncOperationContext syncOperationContext)
            throws SyncOperationException;

    /**
     * This method will save result of sync operation
     *
     * @param syncOperationContext context of scheduled sync or sync generated on demand
     */
    void saveImportHistoryJob(@NonNull SyncOperationContext syncOperationContext);
}
