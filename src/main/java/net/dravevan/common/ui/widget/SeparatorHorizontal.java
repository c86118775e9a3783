package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.Css;

import org.vaadin.viritin.layouts.MCssLayout;

/**
 * A horizontal rule.
 */
public class SeparatorHorizontal extends MCssLayout {

    private static final long serialVersionUID = 8087090590838880087L;

    public SeparatorHorizontal() {
        super();
        addStyleNames(Css.SEPARATOR, Css.SEPARATOR_HORIZONTAL);
    }
}
