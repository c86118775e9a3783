/*
 * Abstract base for scheduler events that adds nothing beyond a serialization version id.
 */
package software.pritanor.scheduler.event;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractSchedulerEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 5571624960116412040L;
}
