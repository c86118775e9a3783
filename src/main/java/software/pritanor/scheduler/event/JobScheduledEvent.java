/*
 * Final marker event for a scheduled job, with no fields of its own.
 */
package software.pritanor.scheduler.event;

public final class JobScheduledEvent extends AbstractJobSchedulingEvent {

    private static final long serialVersionUID = -5909461960776983868L;
}
