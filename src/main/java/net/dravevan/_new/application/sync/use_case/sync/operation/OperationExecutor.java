/*
 * Contract for accepting sync operations to be run later.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.NonNull;

public interface OperationExecutor {

    void add(@NonNull SyncOperation importOperation);
}
