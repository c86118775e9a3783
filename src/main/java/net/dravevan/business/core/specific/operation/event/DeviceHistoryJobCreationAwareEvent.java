/*
 * Abstract job-finished event whose subclasses report whether a history job was created and
 * whether the job succeeded or failed.
 */
package net.dravevan.business.core.specific.operation.event;

public abstract class DeviceHistoryJobCreationAwareEvent extends JobFinishedEvent {

    private static final long serialVersionUID = -5479768984084417226L;

    public abstract boolean isHistoryJobCreated();

    public abstract boolean isSuccessful();

    public abstract boolean isFailed();
}
