package net.dravevan.common.ui.components.html.li;

import org.vaadin.viritin.label.MLabel;

/**
 * An item of a bulleted list.
 */
public class Li extends MLabel {

    private static final long serialVersionUID = 1942670704094552744L;

    public Li() {
        super();
        addStyleName("li");
    }

    public Li(String text) {
        super(text);
        addStyleName("li");
    }
}
