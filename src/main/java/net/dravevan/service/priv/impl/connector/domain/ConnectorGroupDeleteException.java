/*
 * Signals a failed connector group deletion, carrying only a message for the caller.
 */
package net.dravevan.service.priv.impl.connector.domain;

import net.dravevan.DravevanException;

public class ConnectorGroupDeleteException extends DravevanException {

    private static final long serialVersionUID = 1668471290626175616L;

    public ConnectorGroupDeleteException(String message) {
        super(message);
    }
}
