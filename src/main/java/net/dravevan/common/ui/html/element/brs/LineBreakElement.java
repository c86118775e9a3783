package net.dravevan.common.ui.html.element.brs;

import net.dravevan.common.ui.html.element.AbstractHTMLElement;

/**
 * A {@code <br>} line break.
 */
public class LineBreakElement extends AbstractHTMLElement<LineBreakElement> {

    private static final long serialVersionUID = 1L;

    public LineBreakElement() {
        super("br");
    }

    @Override
    public String composeHTMLElement() {
        return "<br>";
    }
}
