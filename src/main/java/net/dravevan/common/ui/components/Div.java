package net.dravevan.common.ui.components;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.web.util.HtmlUtils;

/**
 * A {@code <div>} of the given style name around HTML content.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class Div {

    private final String html;
    private final String styleName;

    /**
     * @param html      content, which is not escaped
     * @param styleName the div's class
     */
    public static Div of(String html, String styleName) {
        return new Div(html, styleName);
    }

    public String getHTML() {
        return "<div class=\"" + HtmlUtils.htmlEscape(styleName) + "\">" + html + "</div>";
    }
}
