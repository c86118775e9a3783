package net.dravevan.business.notifications;

import net.dravevan.DravevanException;

/**
 * Thrown when a notification sender cannot send, e.g. the notification test from settings.
 */
public class NotificationSenderException extends DravevanException {

    public NotificationSenderException(String message) {
        super(message);
    }

    public NotificationSenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
