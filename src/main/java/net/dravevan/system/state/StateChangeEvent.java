package net.dravevan.system.state;

/**
 * Marker for events that are queued by {@link StateManager} and delegated to all states via
 * {@link AbstractState#handleEvent(net.dravevan.unsorted.event.AbstractDravevanEvent)}.
 * The queue is processed every 1000 ms, so event handling is not realtime.
 */
public interface StateChangeEvent {
}
