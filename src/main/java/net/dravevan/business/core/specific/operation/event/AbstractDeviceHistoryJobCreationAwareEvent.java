package net.dravevan.business.core.specific.operation.event;

/**
 * Abstract Application Context event. The event is published after the operation has finished.
 */

public abstract class AbstractDeviceHistoryJobCreationAwareEvent extends AbstractJobFinishedEvent {

    private static final long serialVersionUID = -5479768984084417226L;

    /**
     * Tells listeners whether a device history job was created; the outcome flags follow.
     */
    public abstract boolean isHistoryJobCreated();

    public abstract boolean isSuccessful();

    public abstract boolean isFailed();
}
