package net.dravevan.business;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Defers work to the end of the current transaction: after its commit, or after its rollback.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TxSynchronization {

    /**
     * Runs the action once the current transaction commits, and never if it rolls back. Without an
     * active transaction there is nothing to wait for, so the action runs at once.
     */
    public static void afterCommit(@NonNull Runnable action) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    /**
     * Runs the action if the current transaction rolls back. Without an active transaction nothing
     * can roll back, so the action does not run.
     */
    public static void afterRollback(@NonNull Runnable action) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    if (status == STATUS_ROLLED_BACK) {
                        action.run();
                    }
                }
            });
        }
    }
}
