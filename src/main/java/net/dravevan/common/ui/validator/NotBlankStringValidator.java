package net.dravevan.common.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

/**
 * Accepts text that holds at least one character other than whitespace.
 */
public class NotBlankStringValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = -7312580455453925946L;

    public NotBlankStringValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        return toResult(value, value != null && !value.trim().isEmpty());
    }
}
