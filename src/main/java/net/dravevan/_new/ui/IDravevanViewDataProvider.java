/*
 * Supplies a view with the API facade, the user's role, the event listener register, the timezone
 * offset and the current user. It also defines two small callback interfaces, one taking an
 * argument and one without.
 */
package net.dravevan._new.ui;

import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public interface IDravevanViewDataProvider {

    DravevanApi getDravevanApi();

    Role getRole();

    EventListenersRegister getEventListenersRegister();

    int getTimezoneOffset();

    DravevanUser getUser();

    /**
     * A detached copy of getUser().
     */
    default DravevanUser getUserProjection() {
        // Each call makes a new copy, and getUser must not return null here.
        return getUser().copy();
    }

    /**
     * Has a single abstract method, so it can be implemented with a lambda.
     */
    interface SpecificAction<T> {

        void execute(T t);

    }

    interface StandardAction {

        void execute();

    }

}
