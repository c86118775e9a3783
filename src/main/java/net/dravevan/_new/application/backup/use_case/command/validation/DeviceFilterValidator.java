/*
 * Rejects a missing device filter by throwing ValidationException, and for a tagged filter also
 * requires at least one tag name.
 */
package net.dravevan._new.application.backup.use_case.command.validation;

import java.util.Objects;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;

public final class DeviceFilterValidator implements Validator<DeviceFilter> {

    @Override
    public void validate(DeviceFilter deviceFilter) throws ValidationException {
        if (Objects.isNull(deviceFilter)) {
            throw new ValidationException("Search specification is not valid");
        }

        // Only the TAGGED type is checked for tags; any other type passes even with an empty tag
        // collection.
        if (deviceFilter.getType() == DeviceFilter.Type.TAGGED &&
                deviceFilter.getTagNames().isEmpty()) {
            throw new ValidationException("At least one tag has to be selected when searching within tagged devices");
        }
    }
}
