package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;

/**
 * Represents a factory of SyncOperations.
 */
public interface SyncOperationFactory {

    /**
     * Gets a new instance of SyncOperation, the operation is responsible for handling
     * the complete synchronization of local and monitoring system.
     *
     * @return SyncOperation
     */
    SyncOperation get(@NonNull final SyncOperationContext context);
}
