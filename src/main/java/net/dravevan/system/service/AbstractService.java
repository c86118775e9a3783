/*
 * Implements the shared lifecycle of a service as a template: init, start and stop do the
 * bookkeeping and call the abstract doInit, doStart and doStop hooks that subclasses supply. An
 * atomic running flag guards start and stop so that each state change happens once even when
 * callers race. Every successful start or stop stamps a time, notifies the registered listeners
 * and publishes a ServiceStateChangedEvent through the Spring application context.
 */
package net.dravevan.system.service;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractService implements Service {

    private static final Logger log = LoggerFactory.getLogger(AbstractService.class);

    private final ApplicationContext appContext;
    /**
     * Listeners are kept in a HashSet, so an equal listener added twice is notified once and the
     * notification order is unspecified.
     */
    private Set<ServiceStateChangedListener> stateChangeListeners = new HashSet<>();

    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Both timestamps hold epoch milliseconds and stay -1 until the first successful start or
     * stop.
     */
    private volatile long startedAt = -1;
    private volatile long stoppedAt = -1;

    @Override
    public void init() throws ServiceInitException {
        if (isRunning()) {
            throw new ServiceInitException("Cannot init service while its running!", ErrorCode.ALREADY_RUNNING);
        }

        try {
            // Listeners hear onInitialized only after doInit returns; an exception from doInit or
            // from a listener is logged and rethrown as a new ServiceInitException with the
            // original as its cause.
            doInit();

            for (ServiceStateChangedListener listener : stateChangeListeners) {
                listener.onInitialized();
            }

        } catch (Exception ex) {
            log.warn("Failed to start '{}' service", getName(), ex);
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    /**
     * Performs the initialization specific to the implementation
     *
     * @throws ServiceInitException initialization failure
     */
    protected abstract void doInit() throws ServiceInitException;

    @Override
    public void start() {
        // Only the caller that flips the flag from false to true runs doStart; calling start on a
        // running service returns without doing anything.
        if (running.compareAndSet(false, true)) {
            boolean started = false;
            try {

                if (doStart()) {
                    started = true;
                    startedAt = System.currentTimeMillis();

                    for (ServiceStateChangedListener listener : stateChangeListeners) {
                        listener.onStarted();
                    }

                    appContext.publishEvent(new ServiceStateChangedEvent(this));
                } else {
                    // doStart declined to start, so the flag is cleared and a later start may try
                    // again.
                    running.set(false);
                }
            } catch (Exception ex) {
                log.error("Failed to start '{}' service", getName(), ex);
                // If the failure came after doStart succeeded, for example from a listener or from
                // event publishing, started is true and the service stays marked as running.
                if (!started) {
                    running.set(false);
                }
            }
        }
    }

    @Override
    public long getStartedAt() {
        return startedAt;
    }

    /**
     * Performs the start specific to the implementation. If the service should start, method will return true, otherwise false.
     *
     * @return true on successful start, otherwise false
     */
    protected abstract boolean doStart();

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    public void stop() {
        if (running.compareAndSet(true, false)) {
            // The flag is cleared and stoppedAt is set before doStop runs, so isRunning already
            // reports false while the subclass shuts down.
            stoppedAt = System.currentTimeMillis();
            doStop();

            for (ServiceStateChangedListener listener : stateChangeListeners) {
                listener.onStopped();
            }
            appContext.publishEvent(new ServiceStateChangedEvent(this));
        }
    }

    /**
     * Performs the stop specific to the implementation
     */
    protected abstract void doStop();

    @Override
    public long getStoppedAt() {
        return stoppedAt;
    }

    @Override
    public void addStateChangedListener(ServiceStateChangedListener listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    public String toString() {
        return "[" +
                "Service= " + getName() + ", " +
                "running= " + isRunning() + ", " +
                "startedAt= " + getStartedAt() + ", " +
                "stoppedAt=" + getStoppedAt() +
                ']';
    }

    public AbstractService(final ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public ApplicationContext getAppContext() {
        return appContext;
    }
}
