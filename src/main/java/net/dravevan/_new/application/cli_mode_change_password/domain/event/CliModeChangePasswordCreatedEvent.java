/*
 * Event published after a successful create; it carries no password and passes null to the base.
 */
package net.dravevan._new.application.cli_mode_change_password.domain.event;

public class CliModeChangePasswordCreatedEvent extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = 1561503933989231846L;

    public CliModeChangePasswordCreatedEvent() {
        super(null);
    }

}
