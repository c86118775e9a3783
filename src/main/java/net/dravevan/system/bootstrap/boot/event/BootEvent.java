/*
 * Abstract base for boot events; its package-private constructor flags each one to ignore user
 * info.
 */
package net.dravevan.system.bootstrap.boot.event;

import java.io.Serial;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class BootEvent extends DravevanEvent {

    @Serial
    private static final long serialVersionUID = -6392816704211196614L;

    BootEvent() {
        setIgnoreUserInfo(true);
    }
}
