/*
 * Runs a sync operation on the Spring task executor bean named operationExecutorTaskExecutor
 * instead of the caller's thread.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;

import org.springframework.scheduling.annotation.Async;

public class AsyncOperationExecutor {

    @Async("operationExecutorTaskExecutor")
    void executeAsync(@NonNull SyncOperation syncOperation) {
        syncOperation.run();
    }
}
