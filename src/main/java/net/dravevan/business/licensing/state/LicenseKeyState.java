package net.dravevan.business.licensing.state;

/**
 * Carried by LicenseKeyStateChangeEvent; only OK means no key problem.
 */
public enum LicenseKeyState {
	/**
	 * The license key is present normally, and also available amount of devices is not exceeded.
	 */
	OK,

	/**
	 * There are more devices verified against a license than it allows.
	 */
	AMOUNT_EXCEEDED,

	/**
	 * The license is not registered.
	 */
	NOT_FOUND
}
