package org.vaadin.viritin.layouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

/**
 * Stand-in for the Viritin add-on's grid layout (not served by Maven Central): a server-side
 * {@link GridLayout} with the fluent members this program calls. Components fill the cells row
 * by row.
 */
public class MGridLayout extends GridLayout {

    public MGridLayout(int columns, int rows) {
        super(columns, rows);
    }

    public MGridLayout add(Component... components) {
        addComponents(components);
        return this;
    }

    public MGridLayout withMargin(boolean margin) {
        setMargin(margin);
        return this;
    }

    public MGridLayout withSpacing(boolean spacing) {
        setSpacing(spacing);
        return this;
    }
}
