package net.dravevan.system.service;

/**
 * Base interface. Provides basic management operations (start, stop, ...) to services handling various aspects of the Dravevan system.
 * Each implementation should declare if it is a {@link SystemService} or a {@link GroupService}.
 */
public interface Service {

    String getName();

    long getStartedAt();

    long getStoppedAt();

    void start();

    void stop();

    /**
     * stop() must come first because init() throws while running. If init fails, the service is
     * left stopped.
     */
    default void restart() throws ServiceInitException {
        if (isRunning()) {
            stop();
        }

        init();
        start();
    }

    void init() throws ServiceInitException;

    /**
     * Returns the current running state of the service
     *
     * @return true if running, otherwise false
     */
    boolean isRunning();

    void addStateChangedListener(ServiceStateChangedListener listener);


    /**
     * All callbacks default to no-ops, so listeners override only what they need.
     */
    interface ServiceStateChangedListener {

        default void onStarted() {
        }

        default void onInitialized() {
        }

        default void onStopped() {
        }
    }
}
