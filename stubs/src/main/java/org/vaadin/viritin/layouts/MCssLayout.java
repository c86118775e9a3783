package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for the Viritin add-on's CSS layout (not served by Maven Central): a server-side
 * {@link CssLayout} with the fluent members this program calls. No widgetset is needed.
 */
public class MCssLayout extends CssLayout {

    public MCssLayout() {
        super();
    }

    public MCssLayout(Component... components) {
        this();
        addComponents(components);
    }

    public MCssLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    /**
     * Runs the action for each child; it works on a copy, so the action may remove children.
     */
    public MCssLayout forEachChild(Consumer<Component> action) {
        List<Component> children = new ArrayList<>();
        iterator().forEachRemaining(children::add);
        children.forEach(action);
        return this;
    }

    public MCssLayout withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MCssLayout withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MCssLayout withId(String id) {
        setId(id);
        return this;
    }

    public MCssLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MCssLayout withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MCssLayout withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MCssLayout withHeight(float height, Unit unit) {
        setHeight(height, unit);
        return this;
    }

    public MCssLayout withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MCssLayout withFullHeight() {
        setHeight(100, Unit.PERCENTAGE);
        return this;
    }

    public MCssLayout withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MCssLayout withUndefinedSize() {
        setSizeUndefined();
        return this;
    }

    public MCssLayout withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MCssLayout withResponsive(boolean responsive) {
        setResponsive(responsive);
        return this;
    }
}
