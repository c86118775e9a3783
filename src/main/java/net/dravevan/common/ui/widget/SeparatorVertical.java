package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.layouts.MCssLayout;

/**
 * A vertical rule.
 */
public class SeparatorVertical extends MCssLayout {

    private static final long serialVersionUID = 1993567154961719545L;

    public SeparatorVertical() {
        super();
        addStyleNames(Css.SEPARATOR, Css.SEPARATOR_VERTICAL);
    }
}
