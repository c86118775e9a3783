package net.dravevan.common.ui.widget;

import com.vaadin.ui.AbstractTextField;

import org.vaadin.viritin.label.MLabel;

/**
 * Shows how many of the allowed characters a text field holds, as "used / limit".
 */
public class TextLimitIndicator extends MLabel {

    private static final long serialVersionUID = -8398006167380311225L;

    public TextLimitIndicator(int limit, AbstractTextField field) {
        super();
        setWidthUndefined();
        addStyleName("font-small");
        update(field.getValue(), limit);
        field.addValueChangeListener(event -> update(event.getValue(), limit));
    }

    private void update(String text, int limit) {
        setValue((text == null ? 0 : text.length()) + " / " + limit);
    }
}
