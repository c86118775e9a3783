package net.dravevan.common.ui.html.element;

/**
 * Builds a {@code <b>} element.
 */
public class BoldElement extends AbstractHTMLElement<BoldElement> {

    private static final long serialVersionUID = 1L;

    public BoldElement() {
        super("b");
    }
}
