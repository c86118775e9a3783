package net.dravevan.common.ui.components.html.paragraph;

import org.vaadin.viritin.label.MLabel;

/**
 * A paragraph of text.
 */
public class Paragraph extends MLabel {

    private static final long serialVersionUID = 4563537481916120576L;

    public Paragraph() {
        super();
        addStyleName("paragraph");
    }

    public Paragraph(String text) {
        super(text);
        addStyleName("paragraph");
    }
}
