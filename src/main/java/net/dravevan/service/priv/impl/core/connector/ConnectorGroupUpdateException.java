package net.dravevan.service.priv.impl.core.connector;

import lombok.Builder;

import net.dravevan.DravevanException;

/**
 * Thrown when a connector group cannot be updated; the message says why.
 */
public class ConnectorGroupUpdateException extends DravevanException {

    private static final long serialVersionUID = 2853147316419582460L;

    @Builder
    public ConnectorGroupUpdateException(final String message) {
        super(message);
    }
}
