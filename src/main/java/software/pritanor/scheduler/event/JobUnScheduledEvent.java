/*
 * Final marker event for an unscheduled job, with no fields of its own.
 */
package software.pritanor.scheduler.event;

public final class JobUnScheduledEvent extends AbstractJobSchedulingEvent {

    private static final long serialVersionUID = -5909461960776983868L;
}
