package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;

/**
 * Stand-in for the Viritin add-on's form layout (not served by Maven Central): a server-side
 * {@link FormLayout} with the fluent members this program calls. No widgetset is needed.
 */
public class MFormLayout extends FormLayout {

    public MFormLayout() {
        super();
    }

    public MFormLayout(Component... components) {
        this();
        addComponents(components);
    }

    public MFormLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MFormLayout with(Component... components) {
        return add(components);
    }

    public MFormLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MFormLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MFormLayout withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MFormLayout withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MFormLayout withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MFormLayout withUndefinedSize() {
        setSizeUndefined();
        return this;
    }
}
