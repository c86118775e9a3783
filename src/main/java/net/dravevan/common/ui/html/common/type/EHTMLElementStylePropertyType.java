package net.dravevan.common.ui.html.common.type;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * CSS properties that the HTML builders set inline.
 */
@Getter
@RequiredArgsConstructor
public enum EHTMLElementStylePropertyType {
    WIDTH("width"),
    HEIGHT("height"),
    TEXT_ALIGN("text-align"),
    WHITE_SPACE("white-space"),
    WORD_BREAK("word-break"),
    BORDER_SPACING("border-spacing"),
    FONT_FAMILY("font-family"),
    COLOR("color");

    private final String propertyName;
}
