package net.dravevan.common.ui.widget;

import org.vaadin.viritin.fields.IntegerField;

/**
 * The application's whole-number field.
 */
public class FIntegerField extends IntegerField {

    private static final long serialVersionUID = -1069104339306016085L;

    public FIntegerField() {
        super();
    }

    public FIntegerField(String caption) {
        super(caption);
    }

    public FIntegerField withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    @Override
    public FIntegerField withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public FIntegerField withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }
}
