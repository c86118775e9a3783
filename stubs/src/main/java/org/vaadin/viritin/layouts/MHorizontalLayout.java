/*
 * Each member forwards to the HorizontalLayout call it names and returns the layout so calls can
 * be chained. Expand here differs from Viritin's. Viritin adds only components not yet in the
 * layout and sets each expanded one to full width. This stub calls addComponent on every given
 * component and sets its expand ratio to 1, changing no size.
 */
package org.vaadin.viritin.layouts;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

/**
 * Stand-in for the Viritin add-on's horizontal layout (not served by Maven Central): a server-side
 * {@link HorizontalLayout} with the fluent members this program calls. No widgetset is needed.
 */
public class MHorizontalLayout extends HorizontalLayout {

    public MHorizontalLayout() {
        super();
    }

    public MHorizontalLayout(Component... components) {
        this();
        addComponents(components);
    }

    public MHorizontalLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MHorizontalLayout add(Component component, Alignment alignment) {
        addComponent(component);
        setComponentAlignment(component, alignment);
        return this;
    }

    public MHorizontalLayout add(Component component, float expandRatio) {
        addComponent(component);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MHorizontalLayout add(Component component, Alignment alignment, float expandRatio) {
        add(component, alignment);
        setExpandRatio(component, expandRatio);
        return this;
    }

    public MHorizontalLayout with(Component... components) {
        return add(components);
    }

    public MHorizontalLayout expand(Component... components) {
        for (Component component : components) {
            add(component, 1);
        }
        return this;
    }

    public MHorizontalLayout alignAll(Alignment alignment) {
        forEach(component -> setComponentAlignment(component, alignment));
        return this;
    }

    public MHorizontalLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MHorizontalLayout withMargin(MarginInfo marginInfo) {
        setMargin(marginInfo);
        return this;
    }

    public MHorizontalLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }

    public MHorizontalLayout withDefaultComponentAlignment(Alignment alignment) {
        setDefaultComponentAlignment(alignment);
        return this;
    }

    public MHorizontalLayout withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public MHorizontalLayout withWidth(String width) {
        setWidth(width);
        return this;
    }

    public MHorizontalLayout withWidth(float width, Unit unit) {
        setWidth(width, unit);
        return this;
    }

    public MHorizontalLayout withHeight(String height) {
        setHeight(height);
        return this;
    }

    public MHorizontalLayout withComponent(Component component) {
        return add(component);
    }

    public MHorizontalLayout withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MHorizontalLayout withFullWidth() {
        setWidth(100, Unit.PERCENTAGE);
        return this;
    }

    public MHorizontalLayout withFullHeight() {
        setHeight(100, Unit.PERCENTAGE);
        return this;
    }

    public MHorizontalLayout withFullSize() {
        setSizeFull();
        return this;
    }

    public MHorizontalLayout withUndefinedWidth() {
        setWidthUndefined();
        return this;
    }

    public MHorizontalLayout withUndefinedSize() {
        setSizeUndefined();
        return this;
    }

    public MHorizontalLayout withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MHorizontalLayout withEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    public MHorizontalLayout withResponsive(boolean responsive) {
        setResponsive(responsive);
        return this;
    }
}
