package org.vaadin.viritin.fields;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.TextField;

/**
 * Stand-in for the Viritin add-on's integer field (not served by Maven Central): a
 * {@link CustomField} over a {@link TextField}. Text that is not a whole number gives the value
 * {@code null}.
 */
public class IntegerField extends CustomField<Integer> {

    private final TextField textField = new TextField();

    private Integer value;

    private boolean typing;

    public IntegerField() {
        super();
        setFocusDelegate(textField);
        textField.addValueChangeListener(event -> {
            if (event.isUserOriginated()) {
                typing = true;
                try {
                    setValue(parse(event.getValue()), true);
                } finally {
                    typing = false;
                }
            }
        });
    }

    public IntegerField(String caption) {
        this();
        setCaption(caption);
    }

    @Override
    protected Component initContent() {
        return textField;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    protected void doSetValue(Integer value) {
        this.value = value;
        // The text the user typed stays as typed.
        if (!typing) {
            textField.setValue(value == null ? "" : value.toString());
        }
    }

    private static Integer parse(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public IntegerField withValueChangeListener(ValueChangeListener<Integer> listener) {
        addValueChangeListener(listener);
        return this;
    }

    public IntegerField withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public IntegerField withFocusListener(FieldEvents.FocusListener listener) {
        textField.addFocusListener(listener);
        return this;
    }

    public IntegerField withBlurListener(FieldEvents.BlurListener listener) {
        textField.addBlurListener(listener);
        return this;
    }
}
