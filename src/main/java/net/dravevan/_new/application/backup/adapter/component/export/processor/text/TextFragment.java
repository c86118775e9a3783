/*
 * Holds one piece of searched text with a flag saying whether it was a match, and either cuts it
 * at newlines or renders it as HTML. Cutting keeps each newline at the end of its piece and gives
 * any text after the last newline as a final piece, so joining the pieces gives back the string.
 * Every piece inherits the match flag. The search uses toLineParts to build lines, closing a line
 * at each part that ends in a newline.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;

import org.springframework.web.util.HtmlUtils;

@Getter
@Builder
public class TextFragment {

    private static final String LINE_ENDING = "\n";
    private static final Pattern WHITE_SPACE_CHAR_PATTERN = Pattern.compile("(^\\s+)|(\\s+$)");
    private static final String HTML_WHITE_SPACE_CHAR = "&nbsp;";

    private final String string;
    private final boolean matches;

    public boolean isLineEndingFragment() {
        return string.endsWith(LINE_ENDING);
    }

    /**
     * Returns the fragment itself when it has no newline. Example: 'ab\ncd' gives 'ab\n' and 'cd',
     * while 'ab\n' gives only 'ab\n' since no text follows.
     */
    public Queue<TextFragment> splitByLineEnding() {
        Queue<TextFragment> textFragments = new LinkedList<>();
        if (string.contains(LINE_ENDING)) {
            int stringIndex = 0;
            int leIndex;
            while ((leIndex = string.indexOf(LINE_ENDING, stringIndex)) != -1) {
                textFragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex, ++leIndex))
                        .matches(matches)
                        .build());
                stringIndex = leIndex;
            }
            if (stringIndex < string.length()) {
                textFragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex))
                        .matches(matches)
                        .build());
            }
        } else {
            textFragments.add(this);
        }
        return textFragments;
    }

    /**
     * Same cut as splitByLineEnding, but yields LineParts; a string without a newline, including
     * an empty one, gives a single part.
     */
    public List<LinePart> toLineParts() {
        List<LinePart> lineParts = new LinkedList<>();
        if (string.contains(LINE_ENDING)) {
            int stringIndex = 0;
            int leIndex;
            while ((leIndex = string.indexOf(LINE_ENDING, stringIndex)) != -1) {
                lineParts.add(LinePart.builder()
                        .text(string.substring(stringIndex, ++leIndex))
                        .match(matches)
                        .build());
                stringIndex = leIndex;
            }
            if (stringIndex < string.length()) {
                lineParts.add(LinePart.builder()
                        .text(string.substring(stringIndex))
                        .match(matches)
                        .build());
            }
        } else {
            lineParts.add(LinePart.builder()
                    .text(string)
                    .match(matches)
                    .build());
        }
        return lineParts;
    }

    /**
     * The text is HTML-escaped before wrapping, so markup in the searched text shows as plain
     * text; a match is wrapped in a span carrying the highlight CSS class.
     */
    public String getHtmlString() {
        String htmlString = HtmlUtils.htmlEscape(string);

        StringBuilder sb = new StringBuilder();
        if (matches) {
            sb.append("<span class=\"").append("config-search-matching-words-bg").append("\">")
                    .append(htmlString).append("</span>");
        } else {
            sb.append(htmlString);
        }

        return sb.toString();
    }
}
