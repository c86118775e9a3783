package net.dravevan.business.licensing.event;

import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Represents either an event of Licensing Server becoming reachable/not reachable, or of SSL
 * validation having failed (created by the no-argument constructor).
 */
public class LicensingReachabilityEvent extends AbstractDravevanEvent implements StateChangeEvent {

	private boolean online;
	private boolean sslFailed;

	/**
	 * sslFailed stays false on this path.
	 */
	public LicensingReachabilityEvent(boolean online) {
		this.online = online;
	}

	/**
	 * online stays false, so an SSL failure also reads as offline to isOnline() callers.
	 */
	public LicensingReachabilityEvent() {
		this.sslFailed = true;
	}

	@Override
	public String toString() {
		return "LicensingReachabilityEvent{" + "online=" + online + ", sslFailed=" + sslFailed + '}';
	}

	// Getters

	public boolean isOnline() {
		return online;
	}

	public boolean isSslFailed() {
		return sslFailed;
	}
}
