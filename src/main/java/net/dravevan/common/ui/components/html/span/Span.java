package net.dravevan.common.ui.components.html.span;

import com.vaadin.shared.ui.ContentMode;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.viritin.label.MLabel;

/**
 * Inline text. Text given inline CSS is drawn as an HTML span with that style; the text itself is
 * always escaped.
 */
public class Span extends MLabel {

    private static final long serialVersionUID = -7010751633318226734L;

    private String text;

    private String css;

    public Span() {
        this(null);
    }

    public Span(String text) {
        super();
        addStyleName("span");
        setValue(text);
    }

    @Override
    public void setValue(String text) {
        this.text = text;
        render();
    }

    @Override
    public String getValue() {
        return text;
    }

    @Override
    public Span withValue(String text) {
        setValue(text);
        return this;
    }

    @Override
    public Span withStyleName(String... styleNames) {
        addStyleNames(styleNames);
        return this;
    }

    public Span withCss(String css) {
        this.css = css;
        render();
        return this;
    }

    private void render() {
        if (css == null) {
            setContentMode(ContentMode.TEXT);
            super.setValue(text);
        } else {
            setContentMode(ContentMode.HTML);
            super.setValue("<span style=\"" + HtmlUtils.htmlEscape(css) + "\">" + (text == null ? "" : HtmlUtils.htmlEscape(text)) + "</span>");
        }
    }
}
