/*
 * Event marking a creation; it carries no password, so the inherited getPassword returns null.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

public class CliModeChangePasswordCreatedEvent extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = 1561503933989231846L;

    public CliModeChangePasswordCreatedEvent() {
        super(null);
    }
}
