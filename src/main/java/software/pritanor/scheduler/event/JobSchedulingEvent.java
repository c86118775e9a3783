/*
 * Abstract base event for job scheduling, adding only a serialization version id.
 */
package software.pritanor.scheduler.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class JobSchedulingEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 7191484241144628593L;
}
