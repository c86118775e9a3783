/*
 * Exception type carrying only a message, which it hands unchanged to ServiceException.
 */
package net.dravevan.common.exception;

public class NotFoundException extends ServiceException {

    private static final long serialVersionUID = 5654427901130763630L;

    public NotFoundException(final String message) {
        super(message);
    }
}
