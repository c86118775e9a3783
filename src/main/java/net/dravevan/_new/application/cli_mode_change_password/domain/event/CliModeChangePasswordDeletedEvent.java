/*
 * Event that carries the persistence delete response; the inherited password is always null here,
 * so only the response describes what was removed.
 */
package net.dravevan._new.application.cli_mode_change_password.domain.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.DeleteCliModeChangePasswordResponse;

@Getter
public class CliModeChangePasswordDeletedEvent extends AbstractCliModeChangePasswordEvent {

    @NonNull
    private final DeleteCliModeChangePasswordResponse deleteResponse;

    public CliModeChangePasswordDeletedEvent(DeleteCliModeChangePasswordResponse deleteResponse) {
        super(null);
        this.deleteResponse = deleteResponse;
    }

    @Override
    public String toString() {
        // Prints only the delete response and leaves out the inherited password, which this class
        // always sets to null.
        return "CliModeChangePasswordDeletedEvent{" +
                "deleteResponse=" + deleteResponse +
                '}';
    }
}
