package net.dravevan.common.ui.components.html.h1;

import org.vaadin.viritin.label.MLabel;

/**
 * A first-level heading.
 */
public class H1 extends MLabel {

    private static final long serialVersionUID = -3671427658614452429L;

    public H1() {
        super();
        addStyleName("h1");
    }

    public H1(String text) {
        super(text);
        addStyleName("h1");
    }

    @Override
    public H1 withValue(String text) {
        setValue(text);
        return this;
    }

    @Override
    public H1 withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }
}
