package net.dravevan.common.ui.html.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.util.HtmlUtils;

import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;

/**
 * Builds an HTML element as text. Text enters only through {@link TextElement}, which escapes it,
 * so a composed element is safe to show as HTML.
 *
 * @param <T> the element's own type, returned by the fluent methods
 */
public abstract class AbstractHTMLElement<T extends AbstractHTMLElement<T>> implements Serializable {

    private static final long serialVersionUID = -5939931567811932014L;

    private final String tagName;

    private final List<AbstractHTMLElement<?>> contents = new ArrayList<>();

    private final List<EHTMLElementStyle> styles = new ArrayList<>();

    protected AbstractHTMLElement(String tagName) {
        this.tagName = tagName;
    }

    @SuppressWarnings("unchecked")
    public T withContent(AbstractHTMLElement<?> content) {
        addContent(content);
        return (T) this;
    }

    public void addContent(AbstractHTMLElement<?> content) {
        contents.add(content);
    }

    @SuppressWarnings("unchecked")
    public T withStyle(EHTMLElementStyle style) {
        styles.add(style);
        return (T) this;
    }

    public String composeHTMLElement() {
        StringBuilder html = new StringBuilder("<").append(tagName);
        if (!styles.isEmpty()) {
            html.append(" style=\"")
                    .append(HtmlUtils.htmlEscape(styles.stream().map(EHTMLElementStyle::toString).collect(Collectors.joining("; "))))
                    .append('"');
        }
        html.append('>');
        contents.forEach(content -> html.append(content.composeHTMLElement()));
        return html.append("</").append(tagName).append('>').toString();
    }

    @Override
    public String toString() {
        return composeHTMLElement();
    }
}
