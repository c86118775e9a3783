/*
 * Runs a job once on an executor, with a state machine guarded by a single monitor deciding
 * whether each lifecycle call may act. submit hands the job to the executor and moves it from INIT
 * to WAITING. The executor thread then calls run, which moves it from WAITING to RUNNING and,
 * outside the lock, sends a started message, calls the subclass's callService, removes the key
 * from the registry and passes the reply to finishExecution. cancel may come at any point; when
 * the job is waiting or running, it also cancels the Future with interruption. A result that
 * arrives after cancellation is dropped instead of sent.
 */
package net.dravevan.core.api.job;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Future;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.api.Job;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.AsyncTaskExecutor;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.JobMetadata;
import software.pritanor.core_api.operation.JobStartedMessage;

/**
 * Provides the base access to task management functions. State transitions:
 * <p>
 * INIT -> WAITING, CANCELLED
 * WAITING -> RUNNING, CANCELLED
 * RUNNING -> FINISHED, CANCELLED
 * FINISHED -> X
 * CANCELLED -> X
 * <p>
 * Provides the basic logic on how to handle task management functions, subclasses must implement the processing of the
 * core service being called.
 */
@RequiredArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class AbstractJob implements Job {

    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Equality and hash code use only jobKey here, so two jobs with the same key compare equal at
     * this level whatever their state.
     */
    @EqualsAndHashCode.Include
    @NonNull
    protected final JobKey jobKey;

    @NonNull
    protected final JobRegistry jobRegistry;

    @NonNull
    protected final ResponseSender messageSender;

    /**
     * Guards state and future; every transition reads and writes them only while holding this
     * monitor.
     */
    protected final Object lifecycleMonitor = new Object();
    protected JobState state = JobState.INIT;
    /**
     * Holds the executor's handle once submit has run and is null before that, which is why cancel
     * checks it before cancelling.
     */
    protected Future<?> future;

    /**
     * Set by the executing thread at the start of execute and read by createResponseMetadata on
     * the same thread; it is null before execution.
     */
    private Instant startTime;

    @Override
    @NonNull
    public JobKey getKey() {
        return jobKey;
    }

    /**
     * Submits this runnable to the provided (core-service-layer) executor service.
     *
     * @param taskExecutor core-service-layer executor service
     */
    @Override
    public void submit(@NonNull AsyncTaskExecutor taskExecutor) {
        log.debug("Submitting task, id '{}'", jobKey.getJobId());
        // The monitor is held across taskExecutor.submit, so if the executor thread reaches run
        // before state becomes WAITING, it blocks on the monitor and then sees WAITING rather than
        // INIT. If submit throws, state stays INIT.
        synchronized (lifecycleMonitor) {
            logCurrentState();
            switch (state) {
                case INIT:
                    future = taskExecutor.submit(this);
                    state = JobState.WAITING;
                    log.debug("Task submitted, id '{}', state '{}' ", jobKey.getJobId(), state);
                    break;
                case WAITING:
                case RUNNING:
                    log.warn("Task already submitted, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                case FINISHED:
                case CANCELLED:
                    log.warn("Task already terminated, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                default:
                    throw new IllegalStateException("Failed to submit task '" + jobKey.getJobId() + '\'');
            }
        }
    }

    /**
     * Transitions this runnable into CANCELLED state.
     */
    @Override
    public boolean cancel() {
        // Returns true when the job already is or now becomes CANCELLED, and false only when it
        // had already FINISHED; for example, a second cancel returns true, while cancel after the
        // result was delivered returns false.
        log.debug("Cancelling task, id '{}'", jobKey.getJobId());
        synchronized (lifecycleMonitor) {
            logCurrentState();
            switch (state) {
                case INIT:
                    state = JobState.CANCELLED;
                    log.debug("Task cancelled, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                case WAITING:
                case RUNNING:
                    // Interrupting lets a running callService end with InterruptedException; state
                    // becomes CANCELLED either way, so finishExecution later discards any late
                    // result.
                    if (future != null) {
                        log.debug("Cancelling \"Future\", id  '{}'", jobKey.getJobId());
                        future.cancel(true);
                    }
                    state = JobState.CANCELLED;
                    log.debug("Task cancelled, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                case FINISHED:
                case CANCELLED:
                    log.debug("Task already terminated, id '{}', state '{}'", jobKey.getJobId(), state);
                    return state == JobState.CANCELLED;
                default:
                    throw new IllegalStateException("Failed to cancel task '" + jobKey.getJobId() + '\'');

            }
            return true;
        }
    }

    /**
     * Runs the scheduled task.
     * <p>
     * If the task has been submitted successfully, it is being executed in a separate thread allocated by the executor
     * service used during submit.
     */
    @Override
    public void run() {
        // Records the decision made under the lock, so the work itself runs without holding the
        // monitor and cancel can still acquire it to interrupt the thread.
        boolean execute = false;
        log.debug("Running task, id '{}'", jobKey.getJobId());
        synchronized (lifecycleMonitor) {
            logCurrentState();
            switch (state) {
                case INIT:
                case RUNNING:
                case FINISHED:
                    log.warn("Unable to run task in current state, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                case WAITING:
                    // Only a WAITING job proceeds, so a second run call, or a run after cancel,
                    // does nothing.
                    state = JobState.RUNNING;
                    execute = true;
                    break;
                case CANCELLED:
                    log.debug("Task already cancelled, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                default:
                    throw new IllegalStateException("Failed to run task '" + jobKey.getJobId() + '\'');
            }
        }
        if (execute) {
            try {
                execute();
            } catch (InterruptedException e) {
                log.info("Thread has been interrupted while executing task, id '{}'", jobKey.getJobId());
                // Restores the interrupt flag for the executor thread; on this path registry
                // removal and finishExecution are both skipped.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void execute() throws InterruptedException {
        log.debug("Task execution started, id '{}'", jobKey.getJobId());
        // Taken before the started message is sent, so the reported duration covers that message
        // as well as the service call.
        startTime = Instant.now();

        sendTaskExecutionStartedMessage();

        log.debug("Calling service, id '{}'", jobKey.getJobId());
        JobMessage response = callService();

        // Removal comes before the final state check, so the key leaves the registry whether the
        // result is then sent or discarded.
        removeTaskFromRegistry();
        finishExecution(response);
    }

    private void finishExecution(JobMessage response) {
        log.debug("Finishing task execution, id '{}'", jobKey.getJobId());
        // The response is sent while holding the monitor, so a concurrent cancel waits until
        // sending ends and then returns false.
        synchronized (lifecycleMonitor) {
            logCurrentState();
            switch (state) {
                case INIT:
                case WAITING:
                case FINISHED:
                    log.warn("Unable to finish task in current state, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                case RUNNING:
                    state = JobState.FINISHED;
                    // A null reply from callService still marks the job FINISHED but sends
                    // nothing.
                    if (response != null) {
                        sendTaskResponseMessage(response);
                    }
                    log.debug("Task finished, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                // Reached when cancel ran during callService; the job stays CANCELLED and the
                // reply is dropped.
                case CANCELLED:
                    log.debug("Task cancelled, discarding task result, id '{}', state '{}'", jobKey.getJobId(), state);
                    break;
                default:
                    throw new IllegalStateException("Failed to cancel task '" + jobKey.getJobId() + '\'');
            }
        }
    }

    protected void logCurrentState() {
        log.debug("Current task state, id '{}', state '{}'", jobKey.getJobId(), state);
    }

    private void sendTaskExecutionStartedMessage() {
        log.debug("Sending task execution started message to the server, id '{}'", jobKey.getJobId());
        JobStartedMessage message = new JobStartedMessage();
        message.setOpId(jobKey.getOperationId());
        message.setZoneId(jobKey.getZoneId());
        message.setJobId(jobKey.getJobId());
        messageSender.sendResponse(message);
    }

    private void removeTaskFromRegistry() {
        log.debug("Removing task from registry, id '{}'", jobKey.getJobId());
        jobRegistry.remove(jobKey);
    }

    protected void sendTaskResponseMessage(JobMessage response) {
        log.debug("Sending task response, id '{}'", jobKey.getJobId());
        messageSender.sendResponse(response);
    }

    /**
     * Does the job's work on the executor thread and returns the message to send at the end; an
     * InterruptedException propagates up to run.
     */
    protected abstract JobMessage callService() throws InterruptedException;

    /**
     * Must be called after execute has set startTime, that is, from callService. Example: with a
     * start at epoch millis 1000 and a call at 1250, this gives startTime 1000 and duration 250.
     */
    protected JobMetadata createResponseMetadata() {
        final var jobStartTime = startTime.toEpochMilli();
        final var jobDuration = Duration.between(startTime, Instant.now()).toMillis();
        final var metadata = new JobMetadata();
        metadata.setStartTime(jobStartTime);
        metadata.setDuration(jobDuration);
        return metadata;
    }

}
