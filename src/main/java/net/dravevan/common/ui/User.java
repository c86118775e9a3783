package net.dravevan.common.ui;

import java.io.Serializable;
import java.util.Collection;

/**
 * The user a UI is shown to. Events carry a copy of it, so a session can tell its own events from
 * others.
 *
 * @param <U> the implementing type
 */
public interface User<U extends User<U>> extends Serializable {

    /**
     * Reads the user's state again from the current session.
     */
    void update();

    String getUsername();

    /**
     * A detached copy, safe to hand to other threads and sessions.
     */
    U copy();

    Collection<String> getPrincipals();
}
