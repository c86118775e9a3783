package net.dravevan.common.ui.html.element;

import org.springframework.web.util.HtmlUtils;

/**
 * Plain text inside an HTML element; it is escaped when composed.
 */
public final class TextElement extends AbstractHTMLElement<TextElement> {

    private static final long serialVersionUID = 2285136853802432916L;

    private final String text;

    private TextElement(String text) {
        super(null);
        this.text = text;
    }

    public static TextElement of(String text) {
        return new TextElement(text);
    }

    @Override
    public String composeHTMLElement() {
        return text == null ? "" : HtmlUtils.htmlEscape(text);
    }
}
