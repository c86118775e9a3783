package net.dravevan.business.diff;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.DiffException;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.ChangeDelta;
import com.github.difflib.patch.Patch;
import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

@Deprecated
public abstract class OldDiffGenerator {

    /**
     * Splits on "\n" only, so a "\r" from CRLF input stays at the end of each line. Pattern.split
     * also drops trailing empty strings, so trailing blank lines are not compared.
     */
    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\\n");

    /**
     * Splits words on newlines and on punctuation, bracket, operator and whitespace characters
     */
    private static final Pattern SPLIT_BY_WORD_PATTERN = Pattern.compile("\\n|[,.\\[\\](){}/\\\\*+\\-#=<>~ \\t]");

    /**
     * Word splitter for inline diffs. Delimiters are kept as their own tokens, so changed
     * punctuation or spacing is highlighted too.
     */
    private static final Function<String, List<String>> SPLITTER_BY_WORD = OldDiffGenerator::splitStringPreserveDelimiter;

    private OldDiffGenerator() {
        // Intentionally blank (util class)
    }

    /**
     * For example, "a.b c" gives ["a", ".", "b", " ", "c"]. Adjacent delimiters each become their
     * own token, and null input gives an empty list.
     */
    private static List<String> splitStringPreserveDelimiter(String input) {

        List<String> list = new ArrayList<>();

        if (input != null) {
            Matcher m = SPLIT_BY_WORD_PATTERN.matcher(input);
            int pos = 0;
            while (m.find()) {
                // Skips the empty piece at the start or between adjacent delimiters.
                if (pos < m.start())
                    list.add(input.substring(pos, m.start()));

                list.add(m.group());
                pos = m.end();
            }

            if (pos < input.length())
                list.add(input.substring(pos));
        }

        return list;
    }

    private static String htmlEntities(String str) {

        // Only angle brackets are replaced; other characters pass through unchanged.
        return str.replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String normalize(String str) {

        return htmlEntities(str).replace("\t", "    ");
    }

    private static List<String> normalize(List<String> list) {

        return list.stream().map(OldDiffGenerator::normalize).collect(Collectors.toList());
    }

    /**
     * Generates a collection of instructions for edits required to transform the {@code original} configuration into
     * the {@code revised} configuration.
     * <br/>
     * If the diff is a single change covering all lines of both configurations, rows are built by pairing lines of
     * {@code original} and {@code revised} by their index.
     *
     * @param original          - the original configuration
     * @param revised           - the revised configuration
     * @param addTagFunction    - function to insert CSS addition style tag
     * @param removeTagFunction - function to insert CSS deletion style tag
     *
     * @return new {@code List} of {@code DiffRow} elements
     * @throws DiffException on diff generation error
     */
    public static List<DiffRow> generateDiffRows(@NonNull String original, @NonNull String revised,
                                                 @NonNull Function<Boolean, String> addTagFunction,
                                                 @NonNull Function<Boolean, String> removeTagFunction) throws DiffException {

        List<String> originalList = Arrays.asList(LINE_ENDING_REGEX.split(original));
        List<String> revisedList = Arrays.asList(LINE_ENDING_REGEX.split(revised));

        // Lines that differ only in whitespace count as equal. The same patch feeds the row
        // generator below, so both paths agree on which lines changed.
        Patch<String> neutralDiff = DiffUtils.diff(originalList, revisedList,
            DiffRowGenerator.IGNORE_WHITESPACE_EQUALIZER);

        // Check if the diff is only one DELTA that is CHANGE, covering all lines of both the original and the revised
        // config. This is the scenario when entire file is considered as different and as a consequence it won't be
        // possible to report individual lines that have changed.
        if (isCompleteChange(neutralDiff, originalList.size(), revisedList.size())) {
            // A word-level inline diff carries no useful detail here, so lines are paired plainly.
            // The add and remove tag functions are not applied on this path.
            return buildDiffRows(originalList, revisedList);
        }

        // Generate diff rows with inline, word level differences, ignoring whitespace changes
        return DiffRowGenerator.create()
                         .showInlineDiffs(true)
                         .oldTag(removeTagFunction)
                         .newTag(addTagFunction)
                         .ignoreWhiteSpaces(true)
                         .inlineDiffBySplitter(SPLITTER_BY_WORD)
                         .build()
                         .generateDiffRows(originalList, neutralDiff);
    }

    /**
     * Build the diff rows where each line represents an entry from the originalList + entry from revisedList
     *
     * @param originalList the original config
     * @param revisedList  the revised config
     *
     * @return list of {@code DiffRow}
     */
    private static List<DiffRow> buildDiffRows(List<String> originalList, List<String> revisedList) {

        final List<String> normalizedOriginal = normalize(originalList);
        final List<String> normalizedRevised = normalize(revisedList);

        List<DiffRow> rowList = new ArrayList<>();

        // Rows are paired by index, and the shorter side is padded with "". For example, 3
        // original and 5 revised lines give 5 rows, the last two with an empty original.
        for (int i = 0, listSize = Math.max(originalList.size(), revisedList.size()); i < listSize; i++) {

            // Every row is tagged CHANGE, even when the paired lines happen to match.
            rowList.add(new DiffRow(DiffRow.Tag.CHANGE,
                normalizedOriginal.size() > i ? normalizedOriginal.get(i) : "",
                normalizedRevised.size() > i ? normalizedRevised.get(i) : ""));
        }

        return rowList;
    }

    /**
     * Check if a diff is only one change that covers all lines of both the original and revised
     * content
     *
     * @param neutralDiff        - neutral {@code Patch} instance
     * @param originalLinesCount - line count of the original config
     * @param revisedLinesCount  - line count of the revised config
     *
     * @return {@code TRUE} if the diff is only one complete change, {@code FALSE} otherwise
     */
    private static boolean isCompleteChange(Patch<String> neutralDiff, int originalLinesCount, int revisedLinesCount) {

        List<AbstractDelta<String>> diffDeltas = neutralDiff.getDeltas();

        // No deltas (equal configs) or several deltas both return false.
        if (diffDeltas.size() == 1) {

            AbstractDelta<String> delta = diffDeltas.iterator().next();

            // For example, with 10 original and 12 revised lines, only a change replacing all 10
            // lines with all 12 qualifies.
            return delta instanceof ChangeDelta
                   && delta.getSource().size() == originalLinesCount
                   && delta.getTarget().size() == revisedLinesCount;
        }

        return false;
    }
}
