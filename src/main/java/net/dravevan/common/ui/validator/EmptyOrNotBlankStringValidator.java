package net.dravevan.common.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

/**
 * Accepts no text at all, or text that holds at least one character other than whitespace; rejects
 * text of whitespace only.
 */
public class EmptyOrNotBlankStringValidator extends AbstractValidator<String> {

    private static final long serialVersionUID = 3400913470735338245L;

    public EmptyOrNotBlankStringValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(String value, ValueContext context) {
        return toResult(value, value == null || value.isEmpty() || !value.trim().isEmpty());
    }
}
