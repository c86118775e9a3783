package net.dravevan._new.application.credentials.domain.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Represents an event when a new credentials were created.
 */
public class CredentialsCreatedEvent extends AbstractDravevanEvent {
    /**
     * This event carries no data. Listeners learn only that some credentials were created.
     */
    private static final long serialVersionUID = 6991225283446222611L;
}
