/*
 * Each member forwards to the VerticalLayout call it names and returns the layout so calls can be
 * chained. Expand here differs from Viritin's. Viritin adds only components not yet in the layout
 * and sets each expanded one to full height. This stub calls addComponent on every given component
 * and sets its expand ratio to 1, changing no size.
 */
package org.vaadin.viritin.layouts;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

/**
 * Stand-in for the Viritin add-on's vertical layout (not served by Maven Central): a server-side
 * {@link VerticalLayout} with the fluent members this program calls. No widgetset is needed.
 */
public class MVerticalLayout extends VerticalLayout {

    public MVerticalLayout() {
        super();
    }

    public MVerticalLayout(Component... components) {
        this();
        addComponents(components);
    }

    public MVerticalLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MVerticalLayout add(Component component, Alignment alignment) {
        addComponent(component);
        setComponentAlignment(component, alignment);
        return this;
    }

    public MVerticalLayout add(Component component, float expandRatio) {
        addComponent(component);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MVerticalLayout add(Component component, Alignment alignment, float expandRatio) {
        add(component, alignment);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MVerticalLayout with(Component... components) {
        return add(components);
    }

    public MVerticalLayout expand(Component... components) {
        for (Component component : components) {
            add(component, 1);
        }
        return this;
    }

    public MVerticalLayout alignAll(Alignment alignment) {
        forEach(component -> setComponentAlignment(component, alignment));
        return this;
    }

    public MVerticalLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MVerticalLayout withMargin(MarginInfo marginInfo) {
        setMargin(marginInfo);
        return this;
    }

    public MVerticalLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MVerticalLayout withDefaultComponentAlignment(Alignment alignment) {
        setDefaultComponentAlignment(alignment);
        return this;
    }

    public MVerticalLayout withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MVerticalLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MVerticalLayout withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MVerticalLayout withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MVerticalLayout withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MVerticalLayout withFullHeight() {
        setHeight(100, Unit.PERCENTAGE);
        return this;
    }

    public MVerticalLayout withFullSize() {
        setSizeFull();
        return this;
    }

    public MVerticalLayout withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MVerticalLayout withUndefinedHeight() {
        setHeightUndefined();
        return this;
    }

    public MVerticalLayout withUndefinedSize() {
        setSizeUndefined();
        return this;
    }

    public MVerticalLayout withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MVerticalLayout withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    public MVerticalLayout withResponsive(boolean responsive) {
        setResponsive(responsive);
        return this;
    }
}
