package net.dravevan.common.ui.validator;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

import java.util.Objects;

/**
 * Accepts when the repeated password is the same as the password; it compares the fields' current
 * values.
 */
public class RepeatPasswordValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = -526005961536452216L;

    private final HasValue<String> passwordField;
    private final HasValue<String> repeatedPasswordField;

    public RepeatPasswordValidator(String errorMessage, HasValue<String> passwordField, HasValue<String> repeatedPasswordField) {
        super(errorMessage);
        this.passwordField = passwordField;
        this.repeatedPasswordField = repeatedPasswordField;
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        return toResult(value, Objects.equals(passwordField.getValue(), repeatedPasswordField.getValue()));
    }
}
