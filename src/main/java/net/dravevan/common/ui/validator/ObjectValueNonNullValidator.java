package net.dravevan.common.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.validator.AbstractValidator;

/**
 * Accepts any value but {@code null}, for example a number field whose text is not a number.
 *
 * @param <T> type of the value
 */
public class ObjectValueNonNullValidator<T> extends AbstractValidator<T> {

    private static final long serialVersionUID = -1497946377577839766L;

    public ObjectValueNonNullValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    public ValidationResult apply(T value, ValueContext context) {
        return toResult(value, value != null);
    }
}
