/*
 * Wraps a lower-level failure from a Pushover call in the application's own exception type.
 */
package net.dravevan.business.notifications.senders.pushover.client;

import net.dravevan.DravevanException;

public class PushoverException extends DravevanException {

    public PushoverException(Throwable cause) {
        super(cause);
    }
}
