/*
 * Event published by StateManager after every applied change, carrying the state that then has the
 * highest precedence, whether or not that state changed.
 */
package net.dravevan.system.state;

import net.dravevan.data.AbstractDravevanEvent;

public class DravevanStateChangedEvent extends AbstractDravevanEvent {

    private final AbstractState state;
    private static final long serialVersionUID = -5843887195100575644L;

    @Override
    public String toString() {
        return "DravevanStateChangedEvent{" +
                "state=" + state.getClass().getSimpleName() +
                '}';
    }

    public AbstractState getState() {
        return state;
    }

    public DravevanStateChangedEvent(final AbstractState state) {
        this.state = state;
    }
}
