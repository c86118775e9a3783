/*
 * Renders dates with the supplied DateFormat, but replaces the epoch-zero Date with a fixed dash
 * string.
 */
package net.dravevan.ui.renderer;

import com.vaadin.ui.renderers.DateRenderer;

import elemental.json.JsonValue;

import java.text.DateFormat;
import java.util.Date;

/**
 * Custom date renderer
 *
 */
public class CustomDateRenderer extends DateRenderer {

    private static final long serialVersionUID = 470295091166765643L;

    /**
     * Date.equals compares millisecond values, so only a value of exactly 0 ms matches.
     */
    private static final Date ZERO = new Date(0);

    public CustomDateRenderer(DateFormat formatter) throws IllegalArgumentException {
        super(formatter);
    }

    @Override
    public JsonValue encode(Date value) {
        // Calling equals on the constant means a null value does not throw here and goes to
        // super.encode.
        if (ZERO.equals(value)) {
            return super.encode("- - - - -", String.class); // epoch zero is shown as a placeholder
        } else {
            return super.encode(value);
        }
    }
}
