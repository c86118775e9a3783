/*
 * Searches text for a case-insensitive literal term or a regular expression and lays the result
 * out as numbered lines, either every line when the search is inverted or only matching lines with
 * nearby context and marker lines (number -1) counting what was left out. search cuts the text
 * into matching and non-matching fragments, regroups their parts into lines and decides which
 * buffered non-matching lines to keep. updateContextSize rebuilds context from the raw text using
 * only the numbers of the matching lines in an earlier result, through addContextLines.
 */
package net.dravevan._new.infrastructure.search;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class SearchProcessorImpl implements SearchProcessor {

    /**
     * Marks a line end when finding the part that closes a line and when splitting raw text; a
     * carriage return before it stays in the line text.
     */
    private static final String LINE_END = "\n";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasMatch(@NonNull Searchable searchable) throws SearchProcessorException {

        if (searchable.isRegexSearch()) {
            try {
                Pattern pattern = Pattern.compile(searchable.getSearchTerm());
                Matcher matcher = pattern.matcher(searchable.getText());
                // Exclusive-or through !=: without inversion the result is whether the pattern
                // occurs anywhere, and inversion flips it. find accepts partial matches, so the
                // whole text need not match.
                return searchable.isInvertSearch() != matcher.find();
            } catch (PatternSyntaxException e) {
                throw new SearchProcessorException(e.getMessage(), e);
            }

        } else {
            // The literal search ignores case and applies the same inversion; an empty term counts
            // as contained, so it matches unless inverted.
            return searchable.isInvertSearch() !=
                    StringUtils.containsIgnoreCase(searchable.getText(), searchable.getSearchTerm());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public SearchOutput search(@NonNull Searchable searchable) throws SearchProcessorException {
        log.debug("[search] Searching based on searchable = '{}'", searchable);

        // contextLines buffers the non-matching lines seen since the previous match, or since the
        // start, until the next match or the end of the text decides how many to keep.
        List<Line> finalLines = new LinkedList<>();
        List<Line> contextLines = new LinkedList<>();

        int contextSize = searchable.getContextSize();

        // Both values change only when a line is closed: lineNumber advances, and matching resets
        // after a line is output.
        int lineNumber = 1;
        boolean matching = false;

        // split the text up into fragments with marked matches
        List<TextFragment> allFragments;
        if (searchable.isRegexSearch()) {
            allFragments = splitByRegex(searchable.getText(), searchable.getSearchTerm());
        } else {
            allFragments = splitByContains(searchable.getText(), searchable.getSearchTerm());
        }

        log.debug("[search] Splitting text fragments into lines");

        // split text fragments into lines
        List<LinePart> lineParts = new LinkedList<>();
        for (TextFragment fragment : allFragments) {

            List<LinePart> allLineParts = fragment.toLineParts();

            for (LinePart part : allLineParts) {

                // One matching part is enough to mark the whole line as a match.
                if (part.isMatch()) {
                    matching = true;
                }

                // if reached end of a line, or the end of a text whose last line has no newline
                if (part.getText().contains(LINE_END) || (!searchable.getText().endsWith(LINE_END)
                        && fragment == allFragments.get(allFragments.size() - 1) && part == allLineParts.get(allLineParts.size() - 1))) {
                    // The current line closes on a part that contains the newline, or on the very
                    // last part of a text without a trailing newline; identity comparison finds
                    // that last fragment and part. The parts are copied because lineParts is
                    // cleared and reused.
                    lineParts.add(part);

                    // build the current Line
                    Line currentLine = Line
                            .builder()
                            .number(lineNumber)
                            .lineParts(new LinkedList<>(lineParts))
                            .match(matching)
                            .build();

                    // In inverted mode every line is kept with its own match flag, and no trimming
                    // or markers are produced, here or at the end.
                    if (searchable.isInvertSearch()) { // if inverted just put everything in
                        finalLines.add(currentLine);
                        matching = false;
                        lineNumber++;

                    } else if (matching) { // else design the context
                        int contextLinesRequired = (finalLines.isEmpty()) ? contextSize : (contextSize * 2);
                        int contextLineSize = contextLines.size();
                        // if matching cut out context lines
                        if (contextLineSize <= (contextLinesRequired + 1)) {
                            finalLines.addAll(contextLines);
                        } else {
                            if (!finalLines.isEmpty()) {
                                finalLines.addAll(contextLines.subList(0, contextSize));
                                contextLines = contextLines.subList(contextSize, contextLineSize);
                                contextLineSize = contextLines.size();
                            }
                            // add number n lines hidden
                            finalLines.add(Line.builder()
                                    .number(-1)
                                    .match(false)
                                    .lineParts(Collections.singletonList(LinePart.builder()
                                            .match(false)
                                            .text("...(" + (contextLineSize - contextSize) + " lines hidden)")
                                            .build()))
                                    .build());
                            // cut out dangling context and add it with last match
                            finalLines.addAll(contextLines.subList(contextLineSize - contextSize, contextLineSize));
                        }
                        finalLines.add(currentLine);
                        // Emptying the buffer means the next match sees only lines after this one.
                        contextLines.clear();
                        matching = false;
                        lineNumber++;
                    } else {

                        contextLines.add(currentLine); // add to context lines if not matching

                        lineNumber++;
                    }
                    lineParts.clear();
                } else {
                    lineParts.add(part);
                }
            }
        }

        // add left out lines if match and invert is false
        int nonMatchingRowCount;
        if (!searchable.isInvertSearch() && (nonMatchingRowCount = contextLines.size()) > 0) {
            if (nonMatchingRowCount <= (contextSize + 1)) {
                finalLines.addAll(contextLines); // all context lines
            } else {
                finalLines.addAll(contextLines.subList(0, contextSize)); // dangling context lines
                // add up to cut off non-matching line count
                finalLines.add(Line.builder()
                        .number(-1)
                        .match(false)
                        .lineParts(Collections.singletonList(LinePart.builder()
                                .match(false)
                                .text("..." + "(" + (nonMatchingRowCount - contextSize) + " lines hidden)")
                                .build()))
                        .build());
            }
        }

        log.debug("[search] Search finished");

        // lineNumber starts at 1 and grows once per closed line, so lineNumber - 1 counts the
        // text's lines, not the list entries.
        return SearchOutput
                .builder()
                .lines(finalLines)
                .totalLines(lineNumber - 1)
                .build();
    }

    /**
     * Only matching entries of searchOutput are read; markers and other entries are skipped, and
     * each context line is rebuilt from the raw text as a single non-matching part.
     */
    @Override
    @NonNull
    public SearchOutput updateContextSize(@NonNull String text, @NonNull SearchOutput searchOutput, int contextSize) {
        log.debug("[updateContextSize] Updating size of search output context");

        // The limit -1 keeps trailing empty strings, so index i holds line i + 1.
        String[] allTextLines = text.split(LINE_END, -1);
        List<Line> finalLines = new LinkedList<>();
        // This holds the 1-based number of the last handled match, or 0 before any; the same value
        // is the 0-based index of the line after it.
        int previousMatchIndex = 0;

        for (Line line : searchOutput.getLines()) { // search output always only matching lines

            int lineNumber = line.getNumber();

            if (line.isMatch()) {
                int contextStartIdx;

                // determine context start index
                if ((lineNumber - contextSize) <= 0) {
                    // in case the context size is bigger than current line number
                    contextStartIdx = previousMatchIndex;
                } else if ((((lineNumber - 1) - (contextSize * 2)) <= previousMatchIndex) &&
                        (previousMatchIndex != 0)) {
                    // in case the total number of uncertain lines is <= n*2 + 1
                    contextStartIdx = previousMatchIndex; // set to after the last match
                } else {
                    contextStartIdx = (lineNumber - 1) - contextSize;
                }

                // A start beyond the previous match means lines are skipped, so the previous
                // match's trailing context and a marker come first.
                if (contextStartIdx > previousMatchIndex) {
                    int hiddenLines;
                    if (previousMatchIndex != 0) {
                        // add uncertain + context for the previous search match
                        addContextLines(finalLines, // must be enough for n context
                                allTextLines,
                                previousMatchIndex,
                                previousMatchIndex + 1 + contextSize);
                        hiddenLines = lineNumber - contextSize - (previousMatchIndex + 1 + contextSize);
                    } else {
                        hiddenLines = (lineNumber - 1) - contextSize;
                    }

                    // add hidden lines number line
                    finalLines.add(Line.builder()
                            .number(-1)
                            .match(false)
                            .lineParts(Collections.singletonList(LinePart.builder()
                                    .match(false)
                                    .text("..." + "(" + hiddenLines + " lines hidden)")
                                    .build()))
                            .build());
                }
                // add context lines for the current search match
                addContextLines(finalLines, allTextLines, contextStartIdx, lineNumber);
                previousMatchIndex = lineNumber;
                // add the actual match
                finalLines.add(line);
            }
        }

        // add context lines for the last match + check last line
        if (previousMatchIndex + contextSize < searchOutput.getTotalLines()) {
            addContextLines(finalLines,
                    allTextLines,
                    previousMatchIndex, previousMatchIndex + 1 + contextSize); // n after lines context
            // add hidden lines number line
            finalLines.add(Line.builder()
                    .number(-1)
                    .match(false)
                    .lineParts(Collections.singletonList(LinePart.builder()
                            .match(false)
                            .text("..." + "(" + (searchOutput.getTotalLines() + 1 -
                                    (previousMatchIndex + 1 + contextSize)) + " lines hidden)")
                            .build()))
                    .build());
        } else {
            // add last lines until end without hidden lines line
            addContextLines(finalLines,
                    allTextLines,
                    previousMatchIndex, searchOutput.getTotalLines() + 1);
        }

        log.debug("[updateContextSize] Context size updated");
        return SearchOutput.builder()
                .lines(finalLines)
                .totalLines(searchOutput.getTotalLines())
                .build();
    }

    /**
     * Emits, in order, the gap before each match as a non-matching fragment and the match as a
     * matching one, then the tail, so concatenating the fragments rebuilds the input. A
     * zero-length match still yields an empty matching fragment. Example: regex b+ on 'abbc' gives
     * 'a', 'bb' (match) and 'c'.
     */
    private List<TextFragment> splitByRegex(String string, String regex) throws SearchProcessorException {
        log.debug("[splitByRegex] Splitting into text fragments by regex");

        List<TextFragment> fragments = new LinkedList<>();

        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(string);

            int stringIndex = 0;
            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();

                if (stringIndex < startIndex) {
                    fragments.add(TextFragment
                            .builder()
                            .string(string.substring(stringIndex, startIndex))
                            .matches(false)
                            .build());
                }
                stringIndex = endIndex;
                fragments.add(TextFragment
                        .builder()
                        .string(string.substring(startIndex, endIndex))
                        .matches(true)
                        .build());

            }
            if (stringIndex < string.length()) {
                fragments.add(TextFragment
                        .builder()
                        .string(string.substring(stringIndex))
                        .matches(false)
                        .build());
            }
        } catch (PatternSyntaxException e) {
            throw new SearchProcessorException(e.getMessage(), e);
        }

        log.debug("[splitByRegex] Config split into text fragments = '{}'", fragments);

        return fragments;
    }

    /**
     * Both strings are lower-cased only for indexOf, and fragments are cut from the original text,
     * so matches keep their case. Occurrences never overlap: term 'aa' in 'aAa' gives 'aA'
     * (match), then 'a'. An empty term skips the loop and yields one non-matching fragment; empty
     * text yields none.
     */
    private List<TextFragment> splitByContains(String string, String term) {
        log.debug("[splitByContains] Splitting into text fragments by ");

        List<TextFragment> fragments = new LinkedList<>();

        int stringIndex = 0;
        int startIndex;
        while (!term.isEmpty() && (startIndex = string.toLowerCase().indexOf(term.toLowerCase(), stringIndex)) != -1) {

            if (stringIndex < startIndex) {
                fragments.add(TextFragment
                        .builder()
                        .string(string.substring(stringIndex, startIndex))
                        .matches(false)
                        .build());
            }
            stringIndex = startIndex + term.length();
            fragments.add(TextFragment
                    .builder()
                    .string(string.substring(startIndex, stringIndex))
                    .matches(true)
                    .build());
        }
        if (stringIndex < string.length()) {
            fragments.add(TextFragment
                    .builder()
                    .string(string.substring(stringIndex))
                    .matches(false)
                    .build());
        }

        log.debug("[splitByContains] Config split into text fragments = '{}'", fragments);

        return fragments;
    }

    /**
     * Adds raw lines numbered contextStartIndex + 1 through lineNumber - 1. The first argument is
     * a 0-based start and the second an exclusive 1-based end, so passing the previous match and
     * the current match number adds exactly the lines between them.
     */
    private void addContextLines(List<Line> finalLines, String[] allTextLines,
                                 int contextStartIndex, int lineNumber) {

        for (int i = contextStartIndex; i < lineNumber - 1; i++) {
            finalLines.add(Line
                    .builder()
                    .match(false)
                    .number(i + 1)
                    .lineParts(Collections.singletonList(LinePart.builder()
                            .match(false)
                            .text(allTextLines[i])
                            .build()))
                    .build());
        }

    }

}
