/*
 * Periodically scans every registered operation and each operation chained after it, unregistering
 * and finalizing those whose terminate() returns true. Spring starts each run 30 seconds after the
 * previous one ends. Any exception is caught and logged as a warning instead of reaching the
 * scheduler.
 */
package net.dravevan.business.core;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.operation.AbstractOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

@RequiredArgsConstructor
public class OperationCloseMonitor {

    private static final Logger log = LoggerFactory.getLogger(OperationCloseMonitor.class);

    /**
     * Defines how often are operation instances being checked for their termination state.
     */
    private static final int OPERATION_MONITOR_DELAY_MS = 30000;

    @NonNull
    private final OperationRegister opRegister;

    @Scheduled(fixedDelay = OPERATION_MONITOR_DELAY_MS)
    public void checkOpClosure() {
        log.debug("Running operation close monitor");

        try {
            doCheckOpClosure();
        } catch (Exception e) {
            log.warn("Failed during operation termination check", e);
        }
    }

    private void doCheckOpClosure() {
        opRegister.getOps().forEach(this::checkTermination);
    }

    private void checkTermination(AbstractOperation operation) {
        log.debug("Checking termination op '{}'", operation.getUuid());
        AbstractOperation op = operation;

        // Follows getNextOperation until it returns null. A terminated operation is removed by its
        // registration key and its afterTermination runs, but the walk still moves on to its
        // successor, so later links are checked in the same run.
        while (op != null) {
            if (op.terminate()) {
                log.debug("Terminating operation '{}'", op);

                opRegister.remove(op.getRegistrationKey());
                op.afterTermination();
            }

            op = op.getNextOperation();
        }
    }
}
