package net.dravevan._new.application.credentials.use_case.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Event fired when a credentials entity is created
 *
 */

public class CredentialsCreatedEvent extends AbstractDravevanEvent {

    /**
     * Carries no payload, so a listener learns only that some credentials were created.
     */
    private static final long serialVersionUID = 6991225283446222611L;
}
