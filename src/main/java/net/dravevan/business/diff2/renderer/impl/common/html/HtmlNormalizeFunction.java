package net.dravevan.business.diff2.renderer.impl.common.html;

import java.util.function.Function;

/**
 * Normalizes an already HTML-escaped line the way the diff row generator normalizes the lines it
 * diffs: each tab becomes four spaces. Lines of a completely changed text skip the generator, so
 * the HTML renderers apply this to them before diffing.
 */
enum HtmlNormalizeFunction implements Function<String, String> {

    INSTANCE;

    @Override
    public String apply(String line) {
        return line.replace("\t", "    ");
    }
}
