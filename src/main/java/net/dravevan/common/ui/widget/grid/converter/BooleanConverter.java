package net.dravevan.common.ui.widget.grid.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

/**
 * Shows a flag in a grid column as "Yes" or "No"; a missing flag shows as empty text.
 */
public class BooleanConverter implements Converter<String, Boolean> {

    private static final long serialVersionUID = -1716290339526281018L;

    private static final String YES = "Yes";
    private static final String NO = "No";

    @Override
    public Result<Boolean> convertToModel(String value, ValueContext context) {
        if (value == null || value.isEmpty()) {
            return Result.ok(null);
        }
        if (YES.equalsIgnoreCase(value) || NO.equalsIgnoreCase(value)) {
            return Result.ok(YES.equalsIgnoreCase(value));
        }
        return Result.error("Expected " + YES + " or " + NO);
    }

    @Override
    public String convertToPresentation(Boolean value, ValueContext context) {
        return value == null ? "" : (value ? YES : NO);
    }
}
