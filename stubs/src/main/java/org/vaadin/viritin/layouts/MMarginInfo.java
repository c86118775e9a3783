package org.vaadin.viritin.layouts;

import com.vaadin.shared.ui.MarginInfo;

/**
 * Stand-in for the Viritin add-on's margin info (not served by Maven Central): a
 * {@link MarginInfo} built from its vertical and horizontal margins.
 */
public class MMarginInfo extends MarginInfo {

    public MMarginInfo(boolean vertical, boolean horizontal) {
        super(vertical, horizontal);
    }
}
