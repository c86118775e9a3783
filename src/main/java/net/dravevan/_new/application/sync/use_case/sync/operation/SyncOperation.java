/*
 * Contract for a sync operation that exposes its context and can be run directly or queued.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

public interface SyncOperation {

    SyncOperationContext getContext();

    void run();

    void addToQueue();
}
