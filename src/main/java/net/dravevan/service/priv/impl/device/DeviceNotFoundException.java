/*
 * Exception for a device that cannot be found; the no-argument form supplies a fixed default
 * message and delegates to the message constructor.
 */
package net.dravevan.service.priv.impl.device;

import net.dravevan.DravevanException;

public class DeviceNotFoundException extends DravevanException {

    private static final long serialVersionUID = -4595675313814732585L;

    public DeviceNotFoundException() {
        this("Device does not exists");
    }

    public DeviceNotFoundException(String message) {
        super(message);
    }

}
