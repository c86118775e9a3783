/*
 * Abstract event base that holds one password string, fixed at construction and exposed through a
 * Lombok-generated getter.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

import lombok.Getter;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class CliModeChangePasswordEvent extends DravevanEvent {

    private static final long serialVersionUID = -6532430354296784632L;

    @Getter
    private final String password;

    /**
     * Stores the argument without a check, so null is accepted here.
     */
    public CliModeChangePasswordEvent(final String password) {
        this.password = password;
    }
}
