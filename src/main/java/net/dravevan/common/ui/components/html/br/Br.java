package net.dravevan.common.ui.components.html.br;

import org.vaadin.viritin.label.MLabel;

/**
 * A line break between the inline components of a CSS layout.
 */
public class Br extends MLabel {

    private static final long serialVersionUID = 2983264451404427766L;

    public Br() {
        super();
        addStyleName("br");
    }
}
