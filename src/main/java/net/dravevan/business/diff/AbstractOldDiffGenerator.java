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

/**
 * Static helpers only; the private constructor keeps this abstract class from being instantiated
 * or extended outside its own body.
 */
@Deprecated
public abstract class AbstractOldDiffGenerator {

    /**
     * Splits on "\n" only, so a "\r" from CRLF input stays at the end of each line.
     */
    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\\n");

    /**
     * Each delimiter (newline, space, tab, brackets, slashes and the listed punctuation or
     * operator signs) becomes a token of its own for word-level inline diffs.
     */
    private static final Pattern SPLIT_BY_WORD_PATTERN = Pattern.compile("\\n|[,.\\[\\](){}/\\\\*+\\-#=<>~ \\t]");

    private static final Function<String, List<String>> SPLITTER_BY_WORD = AbstractOldDiffGenerator::splitStringPreserveDelimiter;

    private AbstractOldDiffGenerator() {
    }

    /**
     * Splits into words and keeps every delimiter as its own token, e.g. "a.b c" -> ["a", ".",
     * "b", " ", "c"].
     */
    private static List<String> splitStringPreserveDelimiter(String str) {
        List<String> list = new ArrayList<>();
        // A null input gives an empty list.
        if (str != null) {
            Matcher matcher = SPLIT_BY_WORD_PATTERN.matcher(str);
            int pos = 0;
            while (matcher.find()) {
                // Skips the empty word between two adjacent delimiters, so "a,,b" -> ["a", ",",
                // ",", "b"].
                if (pos < matcher.start()) {
                    list.add(str.substring(pos, matcher.start()));
                }
                list.add(matcher.group());
                pos = matcher.end();
            }
            if (pos < str.length()) {
                list.add(str.substring(pos));
            }
        }
        return list;
    }

    /**
     * Escapes only '<' and '>'; '&' and quotes pass through unchanged.
     */
    private static String htmlEntities(String str) {
        return str.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Escapes before expanding tabs, and each tab becomes exactly four spaces.
     */
    private static String normalize(String str) {
        return htmlEntities(str)
                .replace("\t", "    ");
    }

    private static List<String> normalize(List<String> list) {
        return list.stream()
                .map(AbstractOldDiffGenerator::normalize)
                .collect(Collectors.toList());
    }

    /**
     * Compares {@code original} with {@code revised} and attempts to generate a list of {@link DiffRow} objects. This is
     * performed by the means of the following steps:
     * <p>
     *
     * <ol>
     * <li>First, both of the string inputs are split into lines by using the {@code \n} split expression.</li>
     * <p>
     * <li>After that, a diff patch is used to obtain a list of diff deltas by using the default diff algorithm. Note
     * that the algorithm uses the {@link DiffRowGenerator#IGNORE_WHITESPACE_EQUALIZER} option - with this option, the
     * algorithm will ignore all whitespaces when calculating the deltas. This might result in diff deltas that have
     * either identical {@code source} or {@code target} content.</li>
     * <p>
     * <li>To filter out the issue mentioned above - i.e. deltas that include different whitespaces - we will now try to
     * find if the calculated diff deltas indicates a complete change. This is done by using the
     * {@link #isCompleteChange(Patch, int, int)} method. When the method detects a complete change, then we will return a
     * diff rows representing that - i.e. each old line is intended to be replaced with the corresponding new line.</li>
     * <p>
     * <li>In case we detect that the original and revised contents are not completely different (as determined by the
     * logic mentioned in the previous step), the result {@link DiffRow} list is calculated using the
     * {@link DiffRowGenerator#inlineDiffBySplitter(Function)} method, which enables displaying diffs by using a custom
     * splitter.</li>
     *
     * </ol>
     *
     * @param original          - the original content to compare
     * @param revised           - the revised content to compare
     * @param addTagFunction    - the tag to use when building the new line delta
     * @param removeTagFunction - the tag to use when building the old line delta
     * @return a list of {@link DiffRow} instances that indicate where both contents differ
     * @throws DiffException        if something goes wrong with the diffing
     * @throws NullPointerException if any of the provided arguments is {@code null}
     */
    public static List<DiffRow> generateDiffRows(@NonNull String original, @NonNull String revised, @NonNull Function<Boolean, String> addTagFunction, @NonNull Function<Boolean, String> removeTagFunction) throws DiffException {
        // String.split drops trailing empty strings: "a\nb\n\n" gives ["a", "b"], while "" gives
        // [""], a single empty line.
        List<String> originalLines = Arrays.asList(LINE_ENDING_REGEX.split(original));
        List<String> revisedLines = Arrays.asList(LINE_ENDING_REGEX.split(revised));

        //  get the diff patch - this patch is based off of the default MyersDiff algorithm
        //  however, it will ignore any whitespaces when calculating the diff delta
        //  this may potentially result in some weird diff deltas
        //  which will eventually be filtered using the delta check
        final Patch<String> diffPatch = DiffUtils.diff(originalLines, revisedLines, DiffRowGenerator.IGNORE_WHITESPACE_EQUALIZER);

        // A single change delta covering every line on both sides is rendered as plain full
        // replacements, with no word-level tags.
        if (isCompleteChange(diffPatch, originalLines.size(), revisedLines.size())) {
            return buildDiffRows(originalLines, revisedLines);
        }

        // Otherwise the generator tags changed word tokens using the given tag functions and the
        // word splitter above.
        return DiffRowGenerator.create()
                .showInlineDiffs(true)
                .oldTag(removeTagFunction)
                .newTag(addTagFunction)
                .ignoreWhiteSpaces(true)
                .inlineDiffBySplitter(SPLITTER_BY_WORD)
                .build()
                .generateDiffRows(originalLines, diffPatch);
    }

    /**
     * Builds a list of {@link DiffRow} instances based on the original and revised lines. The {@link DiffRow} list produced
     * represents a patch that completely replaces all the original lines with the new ones, regardless of what the
     * contents are.
     * <p>
     * This is only used when completely different content is provided. When the contents are nearly identical, or are
     * similar, this method is not used.
     *
     * @param originalLines - the original lines
     * @param revisedLines  - revised delta
     * @return a list of {@link DiffRow} instances where the tag is {@link DiffRow.Tag#CHANGE} and the {@link DiffRow#getOldLine()}
     * and {@link DiffRow#getNewLine()} is populated with the corresponding content from the original and revised lines
     * respectively.
     */
    private static List<DiffRow> buildDiffRows(List<String> originalLines, List<String> revisedLines) {
        // These rows bypass DiffRowGenerator, so their lines are escaped and tab-expanded here.
        final List<String> orig = normalize(originalLines);
        final List<String> rev = normalize(revisedLines);

        //  Build the new row list without building the actual delta and creating a ChangeDelta for it
        final List<DiffRow> diffRows = new ArrayList<>();
        // Pads the shorter side with "": 3 original and 5 revised lines give 5 rows, and rows 4
        // and 5 have an empty old line.
        for (int j = 0; j < Math.max(originalLines.size(), revisedLines.size()); j++) {
            diffRows.add(new DiffRow(DiffRow.Tag.CHANGE, orig.size() > j ? orig.get(j) : "", rev.size() > j ? rev.get(j) : ""));
        }
        return diffRows;
    }

    /**
     * This method is used to determine if the provided {@link Patch} is a result of a complete change i.e. the provided
     * {@code originalLineCount} and {@code revisedLineCount} numbers are equal to the {@link ChangeDelta#getSource()} (the
     * original lines) and {@link ChangeDelta#getTarget()} (the revised lines) respectively. Also, this method will return
     * {@code true} only in the case when the provided {@link Patch} contains only one {@code ChangeDelta}.
     *
     * @param patch             - the patch to check
     * @param originalLineCount - the total number of lines in the original content
     * @param revisedLineCount  - the total number of lines in the revised content
     * @return {@code true} if the provided {@link Patch} instance has a single {@link ChangeDelta} instance that represents
     * a full change i.e. all original lines have been targeted by the delta and replaced.
     */
    private static boolean isCompleteChange(Patch<String> patch, int originalLineCount, int revisedLineCount) {
        // Only exactly one ChangeDelta counts. A lone insert or delete delta, or several deltas,
        // falls through to inline diffing.
        final List<AbstractDelta<String>> deltas = patch.getDeltas();

        if (deltas.size() == 1) {
            final AbstractDelta<String> abstractDelta = deltas.iterator().next();
            // Example: 3 original lines all replaced by 2 revised lines form one delta with source
            // size 3 and target size 2, giving true.
            return abstractDelta instanceof ChangeDelta
                    && abstractDelta.getSource().size() == originalLineCount
                    && abstractDelta.getTarget().size() == revisedLineCount;
        }

        return false;
    }
}
