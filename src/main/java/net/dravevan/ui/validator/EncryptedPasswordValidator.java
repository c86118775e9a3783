/*
 * Checks that a string's length lies between a given minimum and maximum, reporting an error that
 * names the field and both bounds.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.StringLengthValidator;

import lombok.NonNull;

public class EncryptedPasswordValidator extends StringLengthValidator {
    private static final long serialVersionUID = -1013225924127183802L;
    private static final String WRONG_FORMAT_ERROR_MESSAGE = "%s can consist of any characters and it has to be %s~%s long";

    public EncryptedPasswordValidator(@NonNull String fieldName, @NonNull Integer minLength, @NonNull Integer maxLength) {
        // For example, "Password", 8 and 64 yield "Password can consist of any characters and it
        // has to be 8~64 long".
        super(String.format(WRONG_FORMAT_ERROR_MESSAGE, fieldName, minLength, maxLength), minLength, maxLength);
    }
}
