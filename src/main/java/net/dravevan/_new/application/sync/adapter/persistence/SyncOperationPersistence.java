/*
 * Persistence port for sync operations: it reads a local system by zone ids or one zone by remote
 * uuid, writes synchronised systems and stores the import history of a run.
 */
package net.dravevan._new.application.sync.adapter.persistence;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.sync.domain.sync_operation.BackupServiceParamsFromLocalSync;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;
import net.dravevan._new.application.sync.domain.sync_operation.LocalZone;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.sync.operation.SyncOperationContext;

public interface SyncOperationPersistence {

    LocalSystem getLocalSystem(@NonNull Set<Long> localZoneIds);

    Optional<LocalZone> getLocalZoneDevicesByRemoteUuid(@NonNull String uuid);

    /**
     * Both write variants may throw SyncOperationException and return backup service parameters
     * derived from the local sync.
     */
    BackupServiceParamsFromLocalSync createAndUpdate(
            @NonNull LocalSystem system,
            @NonNull SyncOperationContext syncOperationContext
    ) throws SyncOperationException;

    BackupServiceParamsFromLocalSync createUpdateAndDelete(
            @NonNull LocalSystem system,
            @NonNull SyncOperationContext syncOperationContext
    ) throws SyncOperationException;

    /**
     * Takes only the context, so everything to record must already be held in it.
     */
    void saveImportHistoryJob(@NonNull SyncOperationContext context);
}
