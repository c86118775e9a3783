/*
 * Checked exception for a failed device creation, holding a message and an optional cause.
 */
package net.dravevan.business.device;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CreateDeviceException extends Exception {

	private static final long serialVersionUID = -2377278395235634218L;

	public CreateDeviceException(String message) {
		super(message);
	}

	public CreateDeviceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Reports the deepest throwable in the cause chain, or this exception itself when there is no
	 * cause.
	 */
	public String getRootCauseMessage() {
		return ExceptionUtils.getRootCauseMessage(this);
	}
}
