package software.pritanor.dravevan.nms.impl.use_case.sync.operation;

/**
 * Represents a generic operation responsible for synchronization logic between local and monitoring systems
 */
public interface SyncOperation {

    /**
     * Runs the operation
     */
    void run();

    /**
     * Queues the operation
     */
    void addToQueue();
}
