/*
 * Checked exception for zone use cases, always built with both a message and an underlying cause.
 */
package net.dravevan._new.application.zone.use_case;

public class ZoneUseCaseException extends Exception {

    private static final long serialVersionUID = 1718324139376460039L;


    public ZoneUseCaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
