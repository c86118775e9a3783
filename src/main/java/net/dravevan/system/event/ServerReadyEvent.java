package net.dravevan.system.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * Fired when the server is ready. Marks a system state change.
 */
public class ServerReadyEvent extends AbstractDravevanEvent implements StateChangeEvent {


    /**
     * createTime is inherited from AbstractDravevanEvent and is the only state this event prints.
     */
    @Override
    public String toString() {
        return "ServerReadyEvent{" +
                "createTime=" + createTime +
                '}';
    }

}
