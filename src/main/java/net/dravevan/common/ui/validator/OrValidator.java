package net.dravevan.common.ui.validator;

import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Gives the error of the first validator, or else the result of the second: a value passes only
 * when both accept it, and the first rule it breaks is reported.
 *
 * @param <T> type of the value
 */
@RequiredArgsConstructor
public class OrValidator<T> implements Validator<T> {

    private static final long serialVersionUID = 7914340564917744329L;

    @NonNull
    private final Validator<T> first;
    @NonNull
    private final Validator<T> second;

    @Override
    public ValidationResult apply(T value, ValueContext context) {
        ValidationResult result = first.apply(value, context);
        return result.isError() ? result : second.apply(value, context);
    }
}
