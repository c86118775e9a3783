/*
 * Event announcing the current LicenseKeyState. It is marked as a StateChangeEvent on top of the
 * shared event base. The state is fixed at construction.
 */
package net.dravevan.business.licensing.event;

import net.dravevan.business.licensing.state.LicenseKeyState;
import net.dravevan.system.state.StateChangeEvent;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

public class LicenseKeyStateChangeEvent extends AbstractDravevanEvent implements StateChangeEvent {

	/**
	 * Fixed serial version keeps serialized events readable after compatible class changes.
	 */
	private static final long serialVersionUID = -4779093565513206807L;

	@Override
	public String toString() {
		// Prints, for example, LicenseKeyStateChangeEvent{, licenseKeyState=OK}, leading comma
		// included.
		return "LicenseKeyStateChangeEvent" + "{, licenseKeyState=" + licenseKeyState + '}';
	}

	/**
	 * Current license key state.
	 */
	private final LicenseKeyState licenseKeyState;

	public LicenseKeyState getLicenseKeyState() {
		return licenseKeyState;
	}

	public LicenseKeyStateChangeEvent(final LicenseKeyState licenseKeyState) {
		this.licenseKeyState = licenseKeyState;
	}

}
