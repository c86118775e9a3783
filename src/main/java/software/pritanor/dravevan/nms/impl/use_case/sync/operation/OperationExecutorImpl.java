/*
 * Submits sync operations in two steps: it first publishes their queued event on the caller's
 * thread, then hands them to the asynchronous executor.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class OperationExecutorImpl implements OperationExecutor {

    @NonNull
    private final AsyncOperationExecutor asyncOperationExecutor;

    /**
     * Gives the same result as the constructor, typed as the interface.
     */
    public static OperationExecutor newInstance(@NonNull AsyncOperationExecutor asyncOperationExecutor) {
        return new OperationExecutorImpl(asyncOperationExecutor);
    }

    /**
     * Publishes queued operation and executes the operation. Execution is done asynchronously.
     *
     * @param syncOperation to execute
     */
    @Override
    public void submit(@NonNull SyncOperation syncOperation) {
        log.trace("[execute] '{}'", syncOperation);
        // Queueing must happen before the hand-off, so that the queued event is out before the run
        // can publish its started event.
        syncOperation.addToQueue();
        this.asyncOperationExecutor.executeAsync(syncOperation);
    }
}
