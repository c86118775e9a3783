/*
 * Compares two texts line by line and builds both a split and a unified row model from one shared
 * list of DiffRow values. The input is HTML-escaped first unless the target is SLACK. It is then
 * split with the context's line-ending pattern and diffed on copies of the lines with their
 * whitespace collapsed. A single change that covers every line on both sides skips inline diffing
 * and pairs the lines by index. Any other patch goes through DiffRowGenerator with word-level
 * tags, and the rows are then retagged so the padding rows of a change block become inserts or
 * deletes.
 */
package net.dravevan.business.diff2.generator;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.DiffException;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.ChangeDelta;
import com.github.difflib.patch.Patch;
import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;
import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.business.diff2.generator.rows.split.SplitRowsBuilder;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRowsBuilder;

import org.springframework.web.util.HtmlUtils;

public enum DefaultDiffGenerator implements DiffGenerator {

    INSTANCE;

    /**
     * Collapses whitespace so that lines differing only in spacing compare as equal when the patch
     * is computed.
     */
    private final Function<String, String> whitespaceMergeFunction = this::trimAndReplaceWhitespaces;

    @Override
    public Diff diff(@NonNull DiffContext context,
                     @NonNull String original,
                     @NonNull String revised,
                     @NonNull DiffRendererType renderFor) throws DiffGeneratorException {
        // Escaping comes before diffing, so the markup added later by the tag functions stays live
        // while markup in the source text shows as plain text.
        if (!renderFor.equals(DiffRendererType.SLACK)) {
            original = HtmlUtils.htmlEscape(original, StandardCharsets.UTF_8.toString());
            revised = HtmlUtils.htmlEscape(revised, StandardCharsets.UTF_8.toString());
        }

        List<DiffRow> rawDiffRows = getRawDiffRows(context, original, revised);

        // Both views are built from the same raw rows, so any retagging applies to both.
        return Diff.builder()
                .split(split(rawDiffRows, context))
                .unified(unified(rawDiffRows, context))
                .build();
    }

    private Diff.Split split(List<DiffRow> rawDiffRows, DiffContext context) {
        SplitRowsBuilder builder = new SplitRowsBuilder();
        builder.build(rawDiffRows, context);
        return new Diff.Split(builder.getOriginal(), builder.getRevised());
    }

    private Diff.Unified unified(List<DiffRow> rawDiffRows, DiffContext context) {
        UnifiedRowsBuilder builder = new UnifiedRowsBuilder();
        builder.build(rawDiffRows, context);
        return new Diff.Unified(builder.getUnified());
    }

    private List<DiffRow> getRawDiffRows(DiffContext context, String original, String revised) throws DiffGeneratorException {
        try {
            List<String> originalLines = Arrays.asList(context.getLineEndingRegex().split(original));
            List<String> revisedLines = Arrays.asList(context.getLineEndingRegex().split(revised));

            // The merge function maps line for line, so delta positions found on the collapsed
            // copies also index the unmodified line lists used below.
            Patch<String> patch = DiffUtils.diff(applyWhitespaceMergeFunction(originalLines), applyWhitespaceMergeFunction(revisedLines),
                    DiffRowGenerator.DEFAULT_EQUALIZER);

            // With 3 old lines and 2 new ones, a single ChangeDelta with source size 3 and target
            // size 2 takes this branch.
            if (isCompleteChange(patch, originalLines.size(), revisedLines.size())) {
                // On this path normalization runs on the lines before the rows are built; the
                // other path normalizes the finished rows instead.
                originalLines = beforeDiffLineNormalization(context, originalLines);
                revisedLines = beforeDiffLineNormalization(context, revisedLines);
                return buildCompletelyChangedDiffRows(originalLines, revisedLines);
            } else {
                // Rows come from the unmodified original lines plus the patch, so the shown text
                // keeps its spacing while the context's tag functions wrap the changed words.
                List<DiffRow> diffRows = DiffRowGenerator.create()
                        .showInlineDiffs(true)
                        .oldTag(context.getRemoveTagFunction())
                        .newTag(context.getAddTagFunction())
                        .ignoreWhiteSpaces(true)
                        .inlineDiffBySplitter(text -> context.getSplitByWordFunction().split(context.getSplitterByWord(), text))
                        .build()
                        .generateDiffRows(originalLines, patch);

                // Within a change block, a row whose old side is empty and whose old line position
                // lies past the block's source end becomes INSERT. For example, source 2..3 and
                // target 2..5 turn the rows of target lines 4 and 5 into INSERT. DELETE is the
                // mirror case.
                return afterDiffLineNormalization(context, diffRows, patch);
            }
        } catch (DiffException e) {
            // Keeps the library's message and passes the exception on as the cause.
            throw new DiffGeneratorException(e.getMessage(), e);
        }
    }

    private List<String> beforeDiffLineNormalization(DiffContext context, List<String> lines) {
        return lines.stream()
                .map(context.getBeforeDiffLineNormalizeFunction())
                .collect(Collectors.toList());
    }

    private List<DiffRow> afterDiffLineNormalization(DiffContext context, List<DiffRow> diffRows, Patch<String> patch) {
        List<DiffRow> result = Lists.newArrayListWithCapacity(diffRows.size());

        // Line positions of the row on each side; rows and lines part once a delta inserted or
        // deleted lines.
        int oldLineIndex = 0;
        int newLineIndex = 0;
        for (DiffRow diffRow : diffRows) {
            DiffRow.Tag tag = diffRow.getTag();

            String oldDiffLine = context.getAfterDiffLineNormalizeFunction().apply(diffRow.getOldLine());
            String newDiffLine = context.getAfterDiffLineNormalizeFunction().apply(diffRow.getNewLine());

            // Only CHANGE rows with a side that is empty after normalization are candidates. An
            // empty line still inside the source range keeps CHANGE, because last() is not below
            // the index.
            if (diffRow.getTag() == DiffRow.Tag.CHANGE && (oldDiffLine.isEmpty() || newDiffLine.isEmpty())) {
                ChangeDelta<String> delta = findChangeDelta(oldLineIndex, newLineIndex, patch);
                if (oldDiffLine.isEmpty() && delta != null && delta.getSource().last() < oldLineIndex) {
                    tag = DiffRow.Tag.INSERT;
                } else if (newDiffLine.isEmpty() && delta != null && delta.getTarget().last() < newLineIndex) {
                    tag = DiffRow.Tag.DELETE;
                }
            }
            // The counters advance by the final tag: an INSERT row uses no old line and a DELETE
            // row uses no new line, so later rows look up the right delta.
            oldLineIndex += tag == DiffRow.Tag.INSERT ? 0 : 1;
            newLineIndex += tag == DiffRow.Tag.DELETE ? 0 : 1;

            result.add(new DiffRow(tag, oldDiffLine, newDiffLine));
        }

        return result;
    }

    /**
     * Returns the first ChangeDelta whose source range contains the old line index or whose target
     * range contains the new line index, or null.
     */
    private ChangeDelta<String> findChangeDelta(int oldLineIndex, int newLineIndex, Patch<String> patch) {
        for (AbstractDelta<String> delta : patch.getDeltas()) {
            // Ranges are inclusive at both ends through last(); insert and delete deltas never
            // match.
            if (delta instanceof ChangeDelta &&
                    ((delta.getSource().getPosition() <= oldLineIndex && delta.getSource().last() >= oldLineIndex) ||
                            (delta.getTarget().getPosition() <= newLineIndex && delta.getTarget().last() >= newLineIndex))) {
                return (ChangeDelta<String>) delta;
            }
        }
        return null;
    }

    private boolean isCompleteChange(Patch<String> patch, int originalLineCount, int revisedLineCount) {
        List<AbstractDelta<String>> deltas = patch.getDeltas();

        // Anything other than exactly one delta counts as a partial change, including an empty
        // patch for texts that are equal after whitespace merging.
        if (deltas.size() == 1) {
            AbstractDelta<String> delta = deltas.iterator().next();
            return delta instanceof ChangeDelta &&
                    delta.getSource().size() == originalLineCount &&
                    delta.getTarget().size() == revisedLineCount;
        } else {
            return false;
        }
    }

    private List<DiffRow> buildCompletelyChangedDiffRows(List<String> originalLines, List<String> revisedLines) {
        List<DiffRow> diffRows = new ArrayList<>();

        // Pads the shorter side with empty strings; 3 old lines and 2 new ones give a third row
        // pairing the last old line with an empty new side.
        for (int j = 0; j < Math.max(originalLines.size(), revisedLines.size()); j++) {
            diffRows.add(new DiffRow(DiffRow.Tag.CHANGE,
                    originalLines.size() > j ? originalLines.get(j) : "",
                    revisedLines.size() > j ? revisedLines.get(j) : ""));
        }

        return diffRows;
    }

    private List<String> applyWhitespaceMergeFunction(List<String> lines) {
        return lines.stream()
                .map(whitespaceMergeFunction)
                .collect(Collectors.toList());
    }

    private String trimAndReplaceWhitespaces(String line) {
        // Trims both ends, then turns each inner run of spaces, tabs or line breaks into a single
        // space.
        return line.trim().replaceAll("\\s+", " ");
    }
}
