/*
 * Vertical layout base whose subclasses supply their content through build.
 */
package net.dravevan.ui.widget.presets;

import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractLayout extends MVerticalLayout {

    private static final long serialVersionUID = -4058591442329087998L;

    public abstract void build();

}
