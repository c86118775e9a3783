package software.pritanor.scheduler.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Base event class for all events concerning schedulers.
 */
public abstract class SchedulerEvent extends AbstractDravevanEvent {

    /**
     * Fixed UID keeps serialized events readable after recompiling this class.
     */
    private static final long serialVersionUID = 5571624960116412040L;
}
