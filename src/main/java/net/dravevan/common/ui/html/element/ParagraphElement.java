package net.dravevan.common.ui.html.element;

/**
 * Builds a {@code <p>} element.
 */
public class ParagraphElement extends AbstractHTMLElement<ParagraphElement> {

    private static final long serialVersionUID = 1L;

    public ParagraphElement() {
        super("p");
    }
}
