/*
 * Failure while deleting a device, wrapping its cause under DravevanException.
 */
package net.dravevan.business.device;

import net.dravevan.DravevanException;

public class DeleteDeviceException extends DravevanException {

	private static final long serialVersionUID = -3225907032603944237L;

	public DeleteDeviceException(String message, Throwable cause) {
		super(message, cause);
	}

}
