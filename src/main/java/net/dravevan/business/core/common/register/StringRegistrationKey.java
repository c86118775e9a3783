package net.dravevan.business.core.common.register;

import lombok.NonNull;
import lombok.Value;

/**
 * Registers an operation under a text, such as its UUID.
 */
@Value(staticConstructor = "of")
public class StringRegistrationKey implements RegistrationKey {

    @NonNull
    String value;
}
