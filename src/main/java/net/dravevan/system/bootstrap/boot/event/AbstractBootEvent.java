package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.data.AbstractDravevanEvent;

/**
 * Base class for events emitted during the boot process.
 */
public abstract class AbstractBootEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6392816704211196614L;

    AbstractBootEvent() {
        // Every boot event is created with user info ignored.
        setIgnoreUserInfo(true);
    }
}
