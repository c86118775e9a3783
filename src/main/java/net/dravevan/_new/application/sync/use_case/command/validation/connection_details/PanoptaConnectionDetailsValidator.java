/*
 * Rejects any connection details for Panopta. A null argument passes, and any non-null object
 * fails whatever its fields hold.
 */
package net.dravevan._new.application.sync.use_case.command.validation.connection_details;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;

final class PanoptaConnectionDetailsValidator implements Validator<NmsConnectionDetails> {

    /**
     * There is no null check on the parameter because null is the only input this method accepts.
     */
    @Override
    public void validate(NmsConnectionDetails connectionDetails) throws ValidationException {
        // Panopta takes no connection details, so any given ones are rejected
        if (Objects.nonNull(connectionDetails)) {
            throw new ValidationException("Nms sync preset configuration invalid");
        }
    }

}
