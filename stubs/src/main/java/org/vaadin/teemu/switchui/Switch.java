package org.vaadin.teemu.switchui;

import com.vaadin.ui.CheckBox;

/**
 * Stand-in for the Switch add-on (not served by Maven Central): a {@link CheckBox} with the
 * "switch" style name, which the theme draws as a toggle.
 */
public class Switch extends CheckBox {

    public Switch() {
        super();
        addStyleName("switch");
    }
}
