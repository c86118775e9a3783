/*
 * Base vertical layout whose subclasses must supply build() to create or rebuild their content.
 */
package net.dravevan.ui.widget.presets;

import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Base layout.
 */
public abstract class Layout extends MVerticalLayout {

    private static final long serialVersionUID = -4058591442329087998L;

    /**
     * Builds layout.
     */
    public abstract void build();
}
