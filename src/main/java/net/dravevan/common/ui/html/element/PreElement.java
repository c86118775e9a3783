package net.dravevan.common.ui.html.element;

/**
 * Builds a {@code <pre>} element.
 */
public class PreElement extends AbstractHTMLElement<PreElement> {

    private static final long serialVersionUID = 1L;

    public PreElement() {
        super("pre");
    }
}
