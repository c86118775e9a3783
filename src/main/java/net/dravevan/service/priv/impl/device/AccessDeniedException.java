/*
 * Exception for a denied access; the no-argument constructor supplies a default message and
 * delegates to the message constructor.
 */
package net.dravevan.service.priv.impl.device;

import net.dravevan.DravevanException;

public class AccessDeniedException extends DravevanException {

    private static final long serialVersionUID = 5913891938009581550L;

    public AccessDeniedException() {
        this("Access denied");
    }

    public AccessDeniedException(String message) {
        super(message);
    }
}
