package net.dravevan.business.aaa.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Common supertype of the login-failed, login-successful and logout events.
 */
public abstract class AbstractUserAuthenticationEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -5708073126785669809L;
}
