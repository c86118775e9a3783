package net.dravevan.common.ui.components.html.h3;

import org.vaadin.viritin.label.MLabel;

/**
 * A third-level heading.
 */
public class H3 extends MLabel {

    private static final long serialVersionUID = 2089047454059418618L;

    public H3() {
        super();
        addStyleName("h3");
    }

    public H3(String text) {
        super(text);
        addStyleName("h3");
    }

    @Override
    public H3 withValue(String text) {
        setValue(text);
        return this;
    }

    @Override
    public H3 withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }
}
