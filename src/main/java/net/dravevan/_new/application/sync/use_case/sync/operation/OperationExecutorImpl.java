/*
 * Runs queued sync operations one at a time on a single worker thread started through the supplied
 * task executor. add enqueues an operation and then calls its addToQueue hook. Nothing runs until
 * afterPropertiesSet has submitted the polling loop. destroy sets the shutdown flag and interrupts
 * the worker, and the loop exits once it next checks the flag. The flag and the worker thread
 * reference are the state shared between caller threads and the worker.
 */
package net.dravevan._new.application.sync.use_case.sync.operation;

import com.google.common.collect.Queues;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.task.TaskExecutor;

@RequiredArgsConstructor
public class OperationExecutorImpl implements OperationExecutor, InitializingBean, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(OperationExecutorImpl.class);

    /**
     * Unbounded in practice, so add does not block, and operations are taken in insertion order.
     */
    private final BlockingQueue<SyncOperation> queue = Queues.newLinkedBlockingQueue();

    @NonNull
    private final TaskExecutor internalExecutor;

    private final AtomicBoolean shuttingDown = new AtomicBoolean(false);

    /**
     * Written by the worker when the loop starts and read by destroy on another thread, hence
     * volatile.
     */
    private volatile Thread worker;

    public static OperationExecutor newInstance(@NonNull TaskExecutor taskExecutor) {
        return new OperationExecutorImpl(taskExecutor);
    }

    @Override
    public void add(@NonNull SyncOperation importOperation) {
        log.trace("[add] '{}'", importOperation);
        queue.add(importOperation);
        importOperation.addToQueue();
    }

    @Override
    public void afterPropertiesSet() {
        log.trace("Starting operation executor");
        // Submitted once, so one thread runs every operation and stays occupied by the loop until
        // shutdown.
        internalExecutor.execute(this::run);
    }

    @Override
    public void destroy() {
        log.trace("Shutting down");
        // Sets the flag and interrupts the worker so that a blocked poll wakes up. The loop checks
        // the flag between operations.
        shuttingDown.set(true);
        Thread w = worker;
        if (w != null) {
            w.interrupt();
        }
    }

    private void run() {
        log.trace("Running...");
        worker = Thread.currentThread();
        while (!shuttingDown.get()) {
            log.trace("Polling operation from queue");

            SyncOperation operation = null;
            try {
                // The huge timeout makes this wait indefinitely, so a null result here means the
                // wait was interrupted.
                operation = queue.poll(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                // The interrupt status stays cleared so the next poll can block again. The loop
                // still ends only when the shutdown flag is set.
                log.trace("Thread has been interrupted while waiting on queue");
            }

            if (operation == null) {
                continue;
            }

            log.trace("Executing operation '{}'", operation);
            try {
                // Exceptions are logged and swallowed so that one failing operation does not stop
                // the worker; Errors are not caught.
                operation.run();
            } catch (Exception e) {
                log.warn("Failed to execute operation '{}' ", operation, e);
            }
        }

        if (shuttingDown.get()) {
            log.trace("Shutdown flag is set to true, exiting loop");
        }
    }

}
