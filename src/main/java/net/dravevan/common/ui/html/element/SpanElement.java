package net.dravevan.common.ui.html.element;

/**
 * Builds a {@code <span>} element.
 */
public class SpanElement extends AbstractHTMLElement<SpanElement> {

    private static final long serialVersionUID = 1L;

    public SpanElement() {
        super("span");
    }
}
