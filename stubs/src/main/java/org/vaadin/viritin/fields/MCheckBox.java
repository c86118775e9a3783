package org.vaadin.viritin.fields;

import com.vaadin.ui.CheckBox;

/**
 * Stand-in for the Viritin add-on's check box (not served by Maven Central): a server-side
 * {@link CheckBox} with the fluent members this program calls. No widgetset is needed.
 */
public class MCheckBox extends CheckBox {

    public MCheckBox() {
        super();
    }

    public MCheckBox(String caption) {
        super(caption);
    }

    public MCheckBox(String caption, boolean value) {
        super(caption, value);
    }

    public MCheckBox withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MCheckBox withValue(Boolean value) {
        setValue(value);
        return this;
    }

    public MCheckBox withValueChangeListener(ValueChangeListener<Boolean> listener) {
        addValueChangeListener(listener);
        return this;
    }

    public MCheckBox withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }
}
