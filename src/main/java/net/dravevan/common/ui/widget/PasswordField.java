package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;

/**
 * The application's password field.
 */
public class PasswordField extends com.vaadin.ui.PasswordField {

    private static final long serialVersionUID = 2536722014007707113L;

    public PasswordField() {
        super();
        addStyleName(Css.CUSTOM_PASSWORD_FIELD);
    }

    public PasswordField(String caption) {
        this();
        setCaption(caption);
    }

    public PasswordField withMaxLength(int maxLength) {
        setMaxLength(maxLength);
        return this;
    }

    public PasswordField withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    /**
     * Empties the field and drops the error it shows.
     */
    public void reset() {
        clear();
        setComponentError(null);
    }
}
