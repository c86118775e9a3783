package org.vaadin.viritin.fields;

import com.vaadin.server.Resource;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.TextField;

/**
 * Stand-in for the Viritin add-on's text field (not served by Maven Central): a server-side
 * {@link TextField} with the fluent members this program calls. No widgetset is needed.
 */
public class MTextField extends TextField {

    public MTextField() {
        super();
    }

    public MTextField(String caption) {
        super(caption);
    }

    /**
     * Listens to the text as it is typed: the value is sent lazily, while typing.
     */
    public MTextField addTextChangeListener(ValueChangeListener<String> listener) {
        setValueChangeMode(ValueChangeMode.LAZY);
        addValueChangeListener(listener);
        return this;
    }

    public MTextField withValueChangeListener(ValueChangeListener<String> listener) {
        addValueChangeListener(listener);
        return this;
    }

    public MTextField withValueChangeMode(ValueChangeMode valueChangeMode) {
        setValueChangeMode(valueChangeMode);
        return this;
    }

    public MTextField withValue(String value) {
        setValue(value);
        return this;
    }

    public MTextField withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MTextField withPlaceholder(String placeholder) {
        setPlaceholder(placeholder);
        return this;
    }

    public MTextField withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    public MTextField withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MTextField withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MTextField withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MTextField withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MTextField withReadOnly(boolean readOnly) {
        setReadOnly(readOnly);
        return this;
    }

    public MTextField withRequiredIndicatorVisible(boolean visible) {
        setRequiredIndicatorVisible(visible);
        return this;
    }

    public MTextField withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }
}
