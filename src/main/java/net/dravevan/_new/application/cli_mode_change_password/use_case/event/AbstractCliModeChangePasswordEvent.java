/*
 * Base type for change-password use-case events; holds one immutable password string, set once
 * through the constructor.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

public abstract class AbstractCliModeChangePasswordEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6532430354296784632L;

    private final String password;

    /**
     * Accepts null; subclasses without a password pass null here.
     */
    public AbstractCliModeChangePasswordEvent(String password) {
        super();
        this.password = password;
    }


    public String getPassword() {
        return password;
    }
}
