/*
 * Signals a rejected or failed connector group creation, carrying only a message for the caller.
 */
package net.dravevan.service.priv.impl.connector.domain;

import net.dravevan.DravevanException;

public class ConnectorGroupCreateException extends DravevanException {

    private static final long serialVersionUID = -3815484946215948580L;

    public ConnectorGroupCreateException(String message) {
        super(message);
    }
}
