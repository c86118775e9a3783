/*
 * Rejects a null id with ValidationException, and any non-null value, including zero or a negative
 * number, passes.
 */
package net.dravevan._new.application.sync.use_case.command.validation;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;

public final class IdValidator implements Validator<Long> {

    @Override
    public void validate(Long id) throws ValidationException {
        if (id == null) {
            throw new ValidationException("Object id cannot be null");
        }
    }
}
