package net.dravevan.common.ui.components.html.icon;

import com.vaadin.shared.ui.ContentMode;

import java.util.Locale;

import org.springframework.web.util.HtmlUtils;
import org.vaadin.viritin.label.MLabel;

/**
 * A glyph of an icon font, given by its font family and code point.
 */
public class Icon extends MLabel {

    private static final long serialVersionUID = -3012389061651566911L;

    private String iconName;

    private int codePoint;

    private String fontFamily;

    public Icon() {
        super();
        setContentMode(ContentMode.HTML);
        setWidthUndefined();
        addStyleName("icon");
    }

    /**
     * The name becomes the style name "icon-" followed by the name in lower case.
     */
    public Icon withIconName(String iconName) {
        if (this.iconName != null) {
            removeStyleName(styleName(this.iconName));
        }
        this.iconName = iconName;
        addStyleName(styleName(iconName));
        return this;
    }

    public Icon withCodePoint(int codePoint) {
        this.codePoint = codePoint;
        render();
        return this;
    }

    public Icon withFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        render();
        return this;
    }

    private static String styleName(String iconName) {
        return "icon-" + iconName.toLowerCase(Locale.ROOT).replace('_', '-');
    }

    private void render() {
        setValue("<span class=\"v-icon\" style=\"font-family: " + HtmlUtils.htmlEscape(fontFamily == null ? "" : fontFamily) + "\">&#x"
                + Integer.toHexString(codePoint) + ";</span>");
    }
}
