package net.dravevan.business.core.common.register;

import lombok.NonNull;
import lombok.Value;

/**
 * Registers an operation under a number, such as the id of its scan preset, so only one operation
 * a preset runs at a time.
 */
@Value(staticConstructor = "of")
public class LongRegistrationKeyImpl implements RegistrationKey {

    @NonNull
    Long id;

    @Override
    public String getValue() {
        return String.valueOf(id);
    }
}
