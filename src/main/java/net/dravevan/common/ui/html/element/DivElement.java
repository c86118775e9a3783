package net.dravevan.common.ui.html.element;

/**
 * Builds a {@code <div>} element.
 */
public class DivElement extends AbstractHTMLElement<DivElement> {

    private static final long serialVersionUID = 1L;

    public DivElement() {
        super("div");
    }
}
