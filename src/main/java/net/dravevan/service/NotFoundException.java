/*
 * Subclass of the common NotFoundException that is built from a message alone.
 */
package net.dravevan.service;

public class NotFoundException extends net.dravevan.common.exception.NotFoundException {

    private static final long serialVersionUID = 5654427901130763630L;

    public NotFoundException(String message) {
        super(message);
    }
}
