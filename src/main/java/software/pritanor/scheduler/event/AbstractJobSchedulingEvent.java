/*
 * Abstract base shared by the job scheduled and unscheduled events; it adds only a serial version
 * id.
 */
package software.pritanor.scheduler.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractJobSchedulingEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 7191484241144628593L;
}
