/*
 * Searches a text for a term, as a regex or as a case-insensitive substring, and returns its
 * numbered lines with match flags, shortening long runs of non-matching lines to context plus a
 * marker. search splits the text into match and non-match fragments, cuts those into line parts at
 * newlines and joins the parts into lines. updateContextLinesSize takes an earlier result and the
 * same text and rebuilds the context around its matches for a new size, reading context lines
 * straight from the text.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Output lines are the lines of the text, each ending with its newline or with the end of the text.
 * A run of non-matching lines beyond the context size becomes one marker line, numbered -1, reading
 * "...(n lines hidden)".
 */
@Slf4j
public final class BackupTextProcessorImpl implements BackupTextProcessor {

    private static final String LINE_END = "\n";
    private static final String LINES_HIDDEN = " lines hidden)";

    /**
     * Makes one pass over the line parts: non-matching lines wait in contextLines until the next
     * matching line or the end of the text decides which of them are shown. Each closed line
     * advances lineNumber, so totalLines counts every line of the text, and a text ending in a
     * newline has no empty last line.
     */
    @Override
    @NonNull
    public SearchOutput search(@NonNull Searchable searchable) throws BackupTextProcessorException {

        log.debug("[search] Searching based on searchable = '{}'", searchable);
        List<Line> finalLines = new LinkedList<>();

        List<Line> contextLines = new LinkedList<>();
        int contextLinesSize = searchable.getContextLinesSize();
        int lineNumber = 1;
        // Set once any part of the current line is a match. It is reset once a matching line is
        // emitted.
        boolean matching = false;

        List<TextFragment> allFragments;
        if (searchable.isRegexSearch()) {
            allFragments = splitByRegex(searchable.getText(), searchable.getSearchTerm());
        } else {
            allFragments = splitByContains(searchable.getText(), searchable.getSearchTerm());
        }

        log.debug("[search] Splitting text fragments into lines");
        List<LinePart> lineParts = new LinkedList<>();
        for (TextFragment fragment : allFragments) {
            List<LinePart> allLineParts = fragment.toLineParts();
            for (LinePart part : allLineParts) {
                if (part.isMatch()) {
                    matching = true;
                }
                // A part that holds a newline always ends with it, so the part closes the current
                // line. Text after the last newline is the last line, closed by the text's last part.
                if (part.getText().contains(LINE_END) || (!searchable.getText().endsWith(LINE_END)
                        && fragment == allFragments.get(allFragments.size() - 1) && part == allLineParts.get(allLineParts.size() - 1))) {

                    // lineParts is copied here because the same list is cleared and refilled for
                    // the next line.
                    lineParts.add(part);
                    Line currentLine = Line.builder()
                            .number(lineNumber)
                            .lineParts(new LinkedList<>(lineParts))
                            .match(matching)
                            .build();

                    // In invert mode every line is kept with its own match flag, with no
                    // buffering, trimming or markers.
                    if (searchable.isInvertSearch()) {
                        finalLines.add(currentLine);
                        matching = false;
                        lineNumber++;
                    } else {
                        if (matching) {
                            // this line is a match
                            int contextLinesRequired = finalLines.isEmpty() ? contextLinesSize : contextLinesSize * 2;
                            // Before anything is emitted, the buffer is only leading context;
                            // after an earlier match it is that match's trailing context and this
                            // one's leading context, hence twice the size. One line beyond that is
                            // still shown, since a marker would only replace a single line. With
                            // size 2 after a match, a 5-line gap is shown whole and a 6-line gap
                            // is trimmed.
                            int contextLineSize = contextLines.size();
                            if (contextLineSize <= contextLinesRequired + 1) {
                                finalLines.addAll(contextLines);
                            } else {
                                // Only after an earlier match are the first contextLinesSize lines
                                // emitted as its trailing context and removed from the buffer.
                                // Example, size 2 with 7 buffered lines: 2 are emitted, then
                                // '...(3 lines hidden)', then the last 2. For a first match with 4
                                // lines before it, the marker hides 2.
                                if (!finalLines.isEmpty()) {
                                    finalLines.addAll(contextLines.subList(0, contextLinesSize));
                                    contextLines = contextLines.subList(contextLinesSize, contextLineSize);
                                    contextLineSize = contextLines.size();
                                }
                                finalLines.add(Line.builder()
                                        .number(-1)
                                        .match(false)
                                        .lineParts(Collections.singletonList(LinePart.builder()
                                                .match(false)
                                                .text("...(" + (contextLineSize - contextLinesSize) + LINES_HIDDEN)
                                                .build()))
                                        .build());
                                finalLines.addAll(contextLines.subList(contextLineSize - contextLinesSize, contextLineSize));
                            }
                            finalLines.add(currentLine);
                            contextLines.clear();
                            matching = false;
                            lineNumber++;
                        } else {
                            contextLines.add(currentLine);
                            lineNumber++;
                        }
                    }
                    lineParts.clear();
                } else {
                    // A part with no newline leaves the line open, as with a match in the middle
                    // of a line.
                    lineParts.add(part);
                }
            }
        }

        int nonMatchingRowCount;
        if (!searchable.isInvertSearch() && (nonMatchingRowCount = contextLines.size()) > 0) {
            if (nonMatchingRowCount <= contextLinesSize + 1) {
                finalLines.addAll(contextLines);
            } else {
                finalLines.addAll(contextLines.subList(0, contextLinesSize));
                finalLines.add(Line.builder()
                        .number(-1)
                        .match(false)
                        .lineParts(Collections.singletonList(LinePart.builder()
                                .match(false)
                                .text("...(" + (nonMatchingRowCount - contextLinesSize) + LINES_HIDDEN)
                                .build())
                        )
                        .build());
            }
        }

        log.debug("[search] Search finished");
        return SearchOutput.builder()
                .lines(finalLines)
                .totalLines(lineNumber - 1)
                .build();
    }

    /**
     * Only the lines flagged as matches are taken from searchOutput; every context line and marker
     * is rebuilt from text. That text must be the one the output came from, since line numbers
     * index into it. Context lines made here hold a single non-matching part without its newline,
     * unlike lines from search.
     */
    @Override
    @NonNull
    public SearchOutput updateContextLinesSize(@NonNull String text, @NonNull SearchOutput searchOutput, int contextLinesSize) {
        log.debug("[updateContextSize] Updating size of search output context");

        // The -1 limit keeps trailing empty strings, so index n - 1 holds line n for every number
        // up to totalLines.
        String[] allTextLines = text.split(LINE_END, -1);

        List<Line> finalLines = new LinkedList<>();

        // Number of the last match handled, or 0 before the first; used as an index, it points
        // just past that match.
        int previousMatchIndex = 0;
        for (Line line : searchOutput.getLines()) {
            int lineNumber = line.getNumber();
            if (line.isMatch()) {
                int contextStartIdx;

                // contextStartIdx indexes the first line shown before this match. It starts right
                // after the previous match when this match is nearer the top than
                // contextLinesSize, or when it follows an earlier match by at most twice the size.
                // Otherwise it starts contextLinesSize lines before the match.
                if (lineNumber - contextLinesSize < 0) {
                    contextStartIdx = previousMatchIndex;
                } else if (lineNumber - 1 - (contextLinesSize * 2) <= previousMatchIndex && previousMatchIndex != 0) {
                    contextStartIdx = previousMatchIndex;
                } else {
                    contextStartIdx = Math.max(0, lineNumber - 1 - contextLinesSize);
                }

                if (contextStartIdx > previousMatchIndex) {
                    int hiddenLines;
                    if (previousMatchIndex != 0) {
                        addContextLines(finalLines, allTextLines, previousMatchIndex, previousMatchIndex + 1 + contextLinesSize);
                        hiddenLines = lineNumber - contextLinesSize - (previousMatchIndex + 1 + contextLinesSize);
                    } else {
                        hiddenLines = lineNumber - 1 - contextLinesSize;
                    }
                    finalLines.add(Line.builder()
                            .number(-1)
                            .match(false)
                            .lineParts(Collections.singletonList(LinePart.builder()
                                    .match(false)
                                    .text("...(" + hiddenLines + LINES_HIDDEN)
                                    .build()))
                            .build());
                }

                // adds context lines
                addContextLines(finalLines, allTextLines, contextStartIdx, lineNumber);
                previousMatchIndex = lineNumber;
                finalLines.add(line);
            }
        }
        // adds context lines after last row
        if (previousMatchIndex + contextLinesSize < searchOutput.getTotalLines()) {
            addContextLines(finalLines, allTextLines, previousMatchIndex, previousMatchIndex + 1 + contextLinesSize);
            finalLines.add(Line.builder()
                    .number(-1)
                    .match(false)
                    .lineParts(Collections.singletonList(LinePart.builder()
                            .match(false)
                            .text("...(" + (searchOutput.getTotalLines() + 1 - (previousMatchIndex + 1 + contextLinesSize)) + LINES_HIDDEN)
                            .build()))
                    .build());
        } else {
            addContextLines(finalLines, allTextLines, previousMatchIndex, searchOutput.getTotalLines() + 1);
        }
        log.debug("[updateContextSize] Context size updated");

        return SearchOutput.builder()
                .lines(finalLines)
                .totalLines(searchOutput.getTotalLines())
                .build();
    }

    /**
     * Fragments come from each non-overlapping match found by Matcher.find, plus the text between
     * matches; a pattern that matches the empty string gives empty matching fragments. A malformed
     * pattern is rethrown as BackupTextProcessorException with the same message.
     */
    private List<TextFragment> splitByRegex(String string, String regex) throws BackupTextProcessorException {
        log.debug("[splitByRegex] Splitting into text fragments by regex");

        List<TextFragment> fragments = new LinkedList<>();
        try {
            final Pattern pattern = Pattern.compile(regex);
            final Matcher matcher = pattern.matcher(string);

            int stringIndex = 0;
            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();
                if (stringIndex < startIndex) {
                    fragments.add(TextFragment.builder()
                            .string(string.substring(stringIndex, startIndex))
                            .matches(false)
                            .build());
                }
                stringIndex = endIndex;
                fragments.add(TextFragment.builder()
                        .string(string.substring(startIndex, endIndex))
                        .matches(true)
                        .build());
            }
            if (stringIndex < string.length()) {
                fragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex))
                        .matches(false)
                        .build());
            }
        } catch (PatternSyntaxException e) {
            throw new BackupTextProcessorException(e.getMessage(), e);
        }
        log.debug("[splitByRegex] Config split into text fragments = '{}'", fragments);

        return fragments;
    }

    /**
     * Compares lower-cased copies but cuts fragments from the original string, so their case is
     * kept. The search resumes after each match, so 'aa' in 'aaa' gives one match and a trailing
     * non-matching 'a'.
     */
    private List<TextFragment> splitByContains(String string, String term) {
        log.debug("[splitByContains] Splitting into text fragments by ");

        List<TextFragment> fragments = new LinkedList<>();

        int startIndex;
        int stringIndex = 0;
        // The empty-term check stops the loop at once; an empty term would be found at stringIndex
        // again and again without moving it on.
        while (!term.isEmpty() && (startIndex = string.toLowerCase().indexOf(term.toLowerCase(), stringIndex)) != -1) {
            if (stringIndex < startIndex) {
                fragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex, startIndex))
                        .matches(false)
                        .build());
            }
            stringIndex = startIndex + term.length();
            fragments.add(TextFragment.builder()
                    .string(string.substring(startIndex, stringIndex))
                    .matches(true)
                    .build());
        }

        if (stringIndex < string.length()) {
            fragments.add(TextFragment.builder()
                    .string(string.substring(stringIndex))
                    .matches(false)
                    .build());
        }

        log.debug("[splitByContains] Config split into text fragments = '{}'", fragments);
        return fragments;
    }

    private void addContextLines(List<Line> finalLines, String[] allTextLines, int contextStartIndex, int lineNumber) {
        for (int i = contextStartIndex; i < lineNumber - 1; i++) {
            finalLines.add(Line.builder()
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
