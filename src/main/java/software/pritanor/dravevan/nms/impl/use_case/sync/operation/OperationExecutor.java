/*
 * Accepts a sync operation to be run on the implementation's own schedule.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;

public interface OperationExecutor {

    void submit(@NonNull SyncOperation operation);
}
