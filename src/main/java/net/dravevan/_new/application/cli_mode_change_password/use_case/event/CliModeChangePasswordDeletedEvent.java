/*
 * Event signalling a deletion: it carries the persistence layer's delete response instead of a
 * password, and its inherited password is always null because the constructor passes null.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.DeleteCliModeChangePasswordResponse;

/**
 * Lombok generates getDeleteResponse for this class's own field; getPassword comes from the base
 * class.
 */
@Getter
public class CliModeChangePasswordDeletedEvent
        extends AbstractCliModeChangePasswordEvent {

    @NonNull
    private final DeleteCliModeChangePasswordResponse deleteResponse;

    public CliModeChangePasswordDeletedEvent(DeleteCliModeChangePasswordResponse deleteResponse) {
        super(null);
        this.deleteResponse = deleteResponse;
    }

    @Override
    public String toString() {
        return "CliModeChangePasswordDeletedEvent{" +
               "deleteResponse=" + deleteResponse +
               '}';
    }
}
