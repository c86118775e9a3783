/*
 * Base for the change-password domain events: it stores one password string, fixed at construction
 * and exposed through a Lombok getter.
 */
package net.dravevan._new.application.cli_mode_change_password.domain.event;

import lombok.Getter;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractCliModeChangePasswordEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6532430354296784632L;

    @Getter
    private final String password;

    public AbstractCliModeChangePasswordEvent(String password) {
        this.password = password;
    }
}
