package net.dravevan.common.ui;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.FontIcon;

import lombok.RequiredArgsConstructor;

/**
 * The product's own icons, drawn with glyphs of the Vaadin icon font.
 */
@RequiredArgsConstructor
public enum NetCoreIcons implements FontIcon {
    COMMENT(VaadinIcons.COMMENT_ELLIPSIS_O),
    TAG(VaadinIcons.TAG),
    FILTER(VaadinIcons.FILTER),
    DEVICE_TYPE(VaadinIcons.SERVER),
    DEVICE_VENDOR(VaadinIcons.FACTORY);

    private final VaadinIcons glyph;

    @Override
    public String getFontFamily() {
        return glyph.getFontFamily();
    }

    @Override
    public int getCodepoint() {
        return glyph.getCodepoint();
    }

    @Override
    public String getHtml() {
        return glyph.getHtml();
    }

    @Override
    public String getMIMEType() {
        return glyph.getMIMEType();
    }
}
