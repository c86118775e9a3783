/*
 * Interface that turns one SyncOperationContext into a runnable SyncOperation.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import lombok.NonNull;

public interface SyncOperationFactory {

    SyncOperation get(@NonNull SyncOperationContext context);
}
