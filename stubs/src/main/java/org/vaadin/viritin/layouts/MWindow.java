package org.vaadin.viritin.layouts;

import com.vaadin.ui.Window;

/**
 * Stand-in for the Viritin add-on's window (not served by Maven Central): this program only uses
 * it as the type of its own windows, so it is a plain {@link Window}.
 */
public class MWindow extends Window {

    public MWindow() {
        super();
    }
}
