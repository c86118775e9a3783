/*
 * Abstract base for credentials events, extending the general event class and adding only a
 * serialization version id.
 */
package net.dravevan._new.application.credentials.use_case.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Base class for credentials-related events
 *
 */

public abstract class AbstractCredentialsEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 2853142346203501234L;
}
