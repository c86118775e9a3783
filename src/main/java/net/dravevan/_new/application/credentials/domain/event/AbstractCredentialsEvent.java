package net.dravevan._new.application.credentials.domain.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Base class for all Credentials related events which are published as part of the internal messaging
 */
public abstract class AbstractCredentialsEvent extends AbstractDravevanEvent {

    /**
     * A fixed serial version keeps serialized events readable while the class stays unchanged.
     */
    private static final long serialVersionUID = 2853142346203501234L;

}
