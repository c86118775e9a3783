/*
 * Holds a piece of searched text with a flag telling whether it matched the search, and turns it
 * into forms for display. The text can be cut at each newline into fragments or LinePart values.
 * Each piece keeps its newline at its end and copies the flag, so callers can lay the text out
 * line by line. getHtmlString escapes the text and wraps a matching piece in a span with the
 * matching-words class. Instances are immutable and are made through the nested builder.
 */
package net.dravevan._new.infrastructure.search;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import net.dravevan._new.ui.Css;

import org.springframework.web.util.HtmlUtils;

public class TextFragment {
    /**
     * Only the line feed counts as a line end; in a "\r\n" ending the carriage return stays in the
     * piece before the cut.
     */
    private static final String LINE_ENDING = "\n";
    private static final Pattern WHITE_SPACE_CHAR_PATTERN = Pattern.compile("^\\s+|\\s+$");
    private static final String HTML_WHITE_SPACE_CHAR = "&nbsp;";

    private final String string;
    private final boolean matches;

    /**
     * True when the text ends with a newline, which holds for every piece the two split methods
     * produce except possibly the last.
     */
    public boolean isLineEndingFragment() {
        return string.endsWith(LINE_ENDING);
    }

    /**
     * Cuts just after each newline, so "ab\ncd" gives "ab\n" and "cd", and "ab\n" gives one piece
     * with no empty piece after it; text without a newline returns this same instance in the
     * queue.
     */
    public Queue<TextFragment> splitByLineEnding() {
        Queue<TextFragment> textFragments = new LinkedList<>();

        if (string.contains(LINE_ENDING)) {
            int stringIndex = 0;
            int leIndex;
            while ((leIndex = string.indexOf(LINE_ENDING, stringIndex)) != -1) {
                // Pre-incrementing leIndex keeps the newline in the piece and starts the next
                // search after it; without it the loop would keep finding the same newline.
                textFragments.add(builder().string(string.substring(stringIndex, ++leIndex)).matches(matches).build());

                stringIndex = leIndex;
            }

            if (stringIndex < string.length()) {
                textFragments.add(builder().string(string.substring(stringIndex)).matches(matches).build());
            }
        } else {
            textFragments.add(this);
        }

        return textFragments;
    }

    /**
     * Cuts the same way as splitByLineEnding, but each piece becomes a LinePart carrying the text
     * and the match flag.
     */
    public List<LinePart> toLineParts() {
        List<LinePart> lineParts = new LinkedList<>();

        if (string.contains(LINE_ENDING)) {
            int stringIndex = 0;
            int leIndex;
            while ((leIndex = string.indexOf(LINE_ENDING, stringIndex)) != -1) {
                lineParts.add(LinePart.builder().text(string.substring(stringIndex, ++leIndex)).match(matches).build());

                stringIndex = leIndex;
            }

            if (stringIndex < string.length()) {
                lineParts.add(LinePart.builder().text(string.substring(stringIndex)).match(matches).build());
            }
        } else {
            lineParts.add(LinePart.builder().text(string).match(matches).build());
        }

        return lineParts;
    }

    /**
     * Escapes before adding the span, so "<" in the text shows as "&lt;" while the span stays real
     * markup.
     */
    public String getHtmlString() {
        String htmlString = HtmlUtils.htmlEscape(string);

        StringBuilder sb = new StringBuilder();
        if (matches) {
            sb.append("<span class=\"");
            sb.append(Css.CONFIG_SEARCH_MATCHING_WORDS_BG);
            sb.append("\">");
            sb.append(htmlString);
            sb.append("</span>");
        } else {
            sb.append(htmlString);
        }

        return sb.toString();
    }

    /**
     * Nothing checks string for null here or in the builder, whose default is null, yet the split,
     * HTML and line-end methods call methods on it.
     */
    TextFragment(final String string, final boolean matches) {
        this.string = string;
        this.matches = matches;
    }

    public static TextFragmentBuilder builder() {
        return new TextFragmentBuilder();
    }

    public String getString() {
        return this.string;
    }

    public boolean isMatches() {
        return this.matches;
    }

    public static class TextFragmentBuilder {
        private String string;
        private boolean matches;

        TextFragmentBuilder() {
        }

        public TextFragmentBuilder string(final String string) {
            this.string = string;
            return this;
        }

        public TextFragmentBuilder matches(final boolean matches) {
            this.matches = matches;
            return this;
        }

        public TextFragment build() {
            return new TextFragment(this.string, this.matches);
        }

        @Override
        public String toString() {
            return "TextFragment.TextFragmentBuilder(string=" + this.string + ", matches=" + this.matches + ")";
        }
    }
}
