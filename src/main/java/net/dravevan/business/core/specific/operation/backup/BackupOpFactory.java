/*
 * Builds BackupOperation instances from an initializer and a response handler, which the Lombok
 * builder requires to be non-null when the factory is built.
 */
package net.dravevan.business.core.specific.operation.backup;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.specific.operation.backup.processor.BackupJobFinishedResponseHandler;

@Builder
public final class BackupOpFactory {

    @NonNull
    private final BackupOperationInitializer initializer;

    @NonNull
    private BackupJobFinishedResponseHandler responseHandler;

    /**
     * Each call returns a new BackupOperation sharing this factory's initializer and handler.
     */
    public BackupOperation get() {
        return BackupOperation.builder()
                 .initializer(initializer)
                 .responseHandler(responseHandler)
                 .build();
    }

}
