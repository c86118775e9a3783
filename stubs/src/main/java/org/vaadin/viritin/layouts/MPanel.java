package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;

/**
 * Stand-in for the Viritin add-on's panel (not served by Maven Central): a server-side
 * {@link Panel} with the fluent members this program calls. No widgetset is needed.
 */
public class MPanel extends Panel {

    public MPanel() {
        super();
    }

    public MPanel(Component content) {
        super(content);
    }

    public MPanel withContent(Component content) {
        setContent(content);
        return this;
    }

    public MPanel withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MPanel withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MPanel withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MPanel withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MPanel withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MPanel withHeight(float height, Unit unit) {
        setHeight(height, unit);
        return this;
    }

    public MPanel withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MPanel withFullHeight() {
        setHeight(100, Unit.PERCENTAGE);
        return this;
    }

    public MPanel withFullSize() {
        setSizeFull();
        return this;
    }

    public MPanel withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MPanel withUndefinedSize() {
        setSizeUndefined();
        return this;
    }
}
