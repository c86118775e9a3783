package net.dravevan.common.ui.components.html.h2;

import org.vaadin.viritin.label.MLabel;

/**
 * A second-level heading.
 */
public class H2 extends MLabel {

    private static final long serialVersionUID = -2967581211860835633L;

    public H2() {
        super();
        addStyleName("h2");
    }

    public H2(String text) {
        super(text);
        addStyleName("h2");
    }

    @Override
    public H2 withValue(String text) {
        setValue(text);
        return this;
    }

    @Override
    public H2 withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }


    @Override
    public H2 withDescription(String description) {
        setDescription(description);
        return this;
    }
}
