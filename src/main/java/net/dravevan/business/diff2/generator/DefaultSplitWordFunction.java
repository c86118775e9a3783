package net.dravevan.business.diff2.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * Default implementation of the {@link SplitWordsFunction} used to split words in lines.
 * Both the parts between matches and the matches themselves are returned.
 */
public final class DefaultSplitWordFunction implements SplitWordsFunction {

    /**
     * Concatenating the returned tokens in order gives back the input text exactly.
     */
    @Override
    public List<String> split(@NonNull Pattern pattern, @NonNull String text) {
        List<String> list = new ArrayList<>();

        if (text == null) {
            return list;
        }

        Matcher m = pattern.matcher(text);
        int pos = 0;

        while (m.find()) {
            // Skips empty segments, so "a,,b" split on "," gives "a", ",", ",", "b".
            if (pos < m.start()) {
                list.add(text.substring(pos, m.start()));
            }

            list.add(m.group());
            pos = m.end();
        }

        // Keeps text after the last match; with no match at all, the whole text is the single
        // token.
        if (pos < text.length()) {
            list.add(text.substring(pos));
        }

        return list;
    }
}
