package net.dravevan.common.ui.components.html.bold;

import org.vaadin.viritin.label.MLabel;

/**
 * Inline bold text.
 */
public class Bold extends MLabel {

    private static final long serialVersionUID = -2527674660329359180L;

    public Bold() {
        super();
        addStyleName("bold");
    }

    public Bold(String text) {
        super(text);
        addStyleName("bold");
    }

    @Override
    public Bold withValue(String text) {
        setValue(text);
        return this;
    }

    @Override
    public Bold withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }
}
