package net.dravevan.core.drivers.vendors.mikrotik;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility methods for stripping output of prompt+command echos, handling line breaks from command echo and
 * prompt parsing from the output
 */
public final class MikrotikRosCommandOutputUtils {

    /**
     * MikroTik RouterOS splits long lines over multiple lines, ending each split line with a backslash.
     * <p>
     * Matches a line containing such a split; group 1 is the backslash, the newline, 4 whitespace characters
     * and an optional "\_" sequence that marks a split made before a space.
     * <p>
     * Example:
     * <pre>
     * ...\
     *     \_ metric=10
     * </pre>
     */
    static final Pattern NORMALIZE_LINE_BREAKS_PATTERN = Pattern.compile("(?m).*(\\\\\\n\\h{4}(?:\\\\_)?).+?$");

    /**
     * Its length is used to step lastIndex past a quote that is being dropped.
     */
    private static final String EXTRA_QUOTE_CHARACTER = "\"";

    /**
     * Double quotes that may have been added around a value running over 2 lines; they are removed when
     * the lines are joined.
     * <p>
     * (?<!\\) is used to not match double quotes preceded by a backslash, as values may contain escaped quotes.
     */
    private static final Pattern NOT_ESCAPED_EXTRA_QUOTE_CHARACTER = Pattern.compile("(?<!\\\\)\"");

    /**
     * Extra backslash and underscore (\_) character sequence indicate that the line was split before
     * a space, so a space is added when the split is removed.
     */
    private static final String EXTRA_CHARACTERS_BEFORE_LINE_SPLIT = "\\_";

    /**
     * Remove the prompt, optionally followed by a newline, from the end of the output if it was matched
     * (so we don't have it duplicated in the prompt we return and in the body of the output).
     *
     * @param retrievedData raw device output
     * @param matchedPrompt prompt to remove from retrieved data
     * @return given data with prompt removed
     */
    static String removeMatchedPromptFromOutput(String retrievedData, String matchedPrompt) {
        // The longer form, prompt plus "\n", is tried first so the newline goes too. For example,
        // "out\nP> \n" with prompt "P> " becomes "out\n". A null prompt returns the data
        // unchanged.
        if (matchedPrompt != null && retrievedData.endsWith(matchedPrompt + "\n")) {
            return retrievedData.substring(0, retrievedData.length() - (matchedPrompt.length() + 1));
        } else if (matchedPrompt != null && retrievedData.endsWith(matchedPrompt)) {
            return retrievedData.substring(0, retrievedData.length() - matchedPrompt.length());
        }

        return retrievedData;
    }

    /**
     * lastIndex is the position in retrievedData up to which text has been copied into sb. Each
     * match copies the text before it plus the rewritten match.
     */
    static String normalizeLineBreaks(String retrievedData) {
        StringBuilder sb = new StringBuilder();

        Matcher normalizeLineBreaksMatcher = NORMALIZE_LINE_BREAKS_PATTERN.matcher(retrievedData);

        int lastIndex = 0;
        while (normalizeLineBreaksMatcher.find(lastIndex)) {
            lastIndex = doNormalizeLineBreaks(retrievedData, normalizeLineBreaksMatcher, lastIndex, sb);
        }

        // Copies the text after the last match, or the whole input if nothing matched.
        sb.append(retrievedData.substring(lastIndex));
        return sb.toString();
    }

    /**
     * Appends text from lastIndex through this match and returns the new lastIndex. lastIndex is
     * reset to the match start, and all quote indexes below are relative to it.
     */
    private static int doNormalizeLineBreaks(String retrievedData, Matcher normalizeLineBreaksMatcher, int lastIndex, StringBuilder sb) {
        sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.start());

        // must remove the "\<enter>" sequence so the command is valid
        // and cut the blank spaces
        // if the slice of the command being removed ends with a backslash followed by underscore, the command
        // got broken before space (by putting enter before a space)
        // hence we must add the replaced string into the command

        // group 1 is the slice, just before the newline:
        //      banana=x \<NEWLINE><SPACES> [REST-OF-TEXT]
        //               ^^^^^^^^^^^^^^^^^^ ->group1
        lastIndex = normalizeLineBreaksMatcher.start();
        // The part before the backslash and the continuation text after the spaces and optional
        // "\_". Group 1 is in neither.
        String dataTillMatchedSplitLine = retrievedData.substring(lastIndex, normalizeLineBreaksMatcher.start(1));
        String dataAfterMatchedSplitLine = retrievedData.substring(normalizeLineBreaksMatcher.end(1), normalizeLineBreaksMatcher.end());

        //Retrieve position of the last extra double quote character before the line split
        Matcher extraQuoteMatcher = NOT_ESCAPED_EXTRA_QUOTE_CHARACTER.matcher(dataTillMatchedSplitLine);
        // Index of the last unescaped quote before the split, or -1 if there is none.
        int indexOfFirstExtraQuoteFromLastIndex = -1;
        while (extraQuoteMatcher.find()) {
            indexOfFirstExtraQuoteFromLastIndex = extraQuoteMatcher.start();
        }

        //Search only the data after the line split, so quotes before the split are not matched again
        extraQuoteMatcher = NOT_ESCAPED_EXTRA_QUOTE_CHARACTER.matcher(dataAfterMatchedSplitLine);
        int indexOfNextExtraQuoteFromLineSplit = -1;
        if (extraQuoteMatcher.find()) {
            //Find just the first extra quote
            indexOfNextExtraQuoteFromLineSplit = extraQuoteMatcher.start();
        }

        // Moves the continuation-line index to the match start. Example: with `x="ab` before the
        // split (6 chars), group 1 "\\\n    " (6 chars) and `cd"` (quote at 2), the result is
        // 6+6+2=14.
        int indexOfNextExtraQuoteFromLastIndex = indexOfNextExtraQuoteFromLineSplit < 0 ? -1
                : dataTillMatchedSplitLine.length() + normalizeLineBreaksMatcher.group(1).length() + indexOfNextExtraQuoteFromLineSplit;
        String textBetweenQuotes = getTextBetweenQuotes(retrievedData, normalizeLineBreaksMatcher, lastIndex, indexOfFirstExtraQuoteFromLastIndex,
                indexOfNextExtraQuoteFromLastIndex
        );

        //Remove the quotes only if both were found and the joined text between them contains no space
        if (indexOfFirstExtraQuoteFromLastIndex >= 0 && indexOfNextExtraQuoteFromLastIndex >= 0 && !textBetweenQuotes.contains(" ")) {

            //Go up until quote
            sb.append(retrievedData, lastIndex, lastIndex + indexOfFirstExtraQuoteFromLastIndex);
            // Steps over the first quote so it is not copied.
            lastIndex = lastIndex + indexOfFirstExtraQuoteFromLastIndex + EXTRA_QUOTE_CHARACTER.length();

            //Continue up to the split line
            sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.start(1));
            // Group 1 is dropped with no space added. This branch runs only when the joined text
            // has no space, so the split never stood for a space here.
            lastIndex = normalizeLineBreaksMatcher.end(1);

            //Continue up to the second extra quote
            sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.end(1) + indexOfNextExtraQuoteFromLineSplit);
            // Steps over the second quote.
            lastIndex = normalizeLineBreaksMatcher.end(1) + indexOfNextExtraQuoteFromLineSplit + EXTRA_QUOTE_CHARACTER.length();

            //Continue up to the end of the slice line
            sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.end());

            //Last index is next line so we can skip this one
            lastIndex = normalizeLineBreaksMatcher.end();
        } else {
            sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.start(1));
            lastIndex = normalizeLineBreaksMatcher.end(1);

            if (normalizeLineBreaksMatcher.group(1).endsWith(EXTRA_CHARACTERS_BEFORE_LINE_SPLIT)) {
                sb.append(" ");
            }

            //Handle extra '\' so we don't end up with '\' in the final value of the property
            if (retrievedData.charAt(normalizeLineBreaksMatcher.end() - 1) == '\\') {
                // A continuation line that itself ends in a backslash is split again. The
                // backslash is left at lastIndex, where the next find starts, so the next pass
                // joins that line too.
                sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.end() - 1);
                lastIndex = normalizeLineBreaksMatcher.end() - 1;
            } else {
                sb.append(retrievedData, lastIndex, normalizeLineBreaksMatcher.end());
                lastIndex = normalizeLineBreaksMatcher.end();
            }
        }
        return lastIndex;
    }

    /**
     * Returns "" unless both quotes were found. Otherwise it returns the text from the first quote
     * up to the second, with the split sequence replaced as it will be when joined. A value that
     * then contains a space keeps its quotes.
     */
    private static String getTextBetweenQuotes(String retrievedData, Matcher normalizeLineBreaksMatcher, int lastIndex, int indexOfFirstExtraQuoteFromLastIndex,
                                               int indexOfNextExtraQuoteFromLastIndex) {
        String textBetweenQuotes = "";
        if (indexOfFirstExtraQuoteFromLastIndex >= 0 && indexOfNextExtraQuoteFromLastIndex >= 0) {
            textBetweenQuotes = retrievedData.substring(lastIndex + indexOfFirstExtraQuoteFromLastIndex, lastIndex + indexOfNextExtraQuoteFromLastIndex);

            //Make the text contained in quotes valid if it was broken with an enter before space, so replace extra split sequence with space instead of empty string
            if (normalizeLineBreaksMatcher.group(1).endsWith(EXTRA_CHARACTERS_BEFORE_LINE_SPLIT)) {
                // String.replace is literal, so the backslash in group 1 needs no escaping.
                textBetweenQuotes = textBetweenQuotes.replace(normalizeLineBreaksMatcher.group(1), " ");
            } else {
                textBetweenQuotes = textBetweenQuotes.replace(normalizeLineBreaksMatcher.group(1), "");
            }
        }
        return textBetweenQuotes;
    }

    /**
     * Get the substring of the given data after the LAST prompt preceded by whitespaces at the beginning of a line.
     * <p>
     * This is needed if multiple commands were executed over CLI.
     *
     * @param retrievedData output from the device containing prompt
     * @param promptRegex   regex matching the device prompt
     * @return the substring of the provided input
     */
    static String stripDataUpToLastCommandEchoPrompt(String retrievedData, String promptRegex) {
        // Find the LAST match of the prompt's regex in the data, preceded by 0 or more blank spaces at beginning of line, then strip
        // everything up to where the prompt's regex ends
        Pattern lastPromptRegex = Pattern.compile("(?m)^\\h*" + promptRegex);
        Matcher lastPromptMatcher = lastPromptRegex.matcher(retrievedData);

        int promptEndIndex = 0;
        // Keeps only the end of the last match, so with several echoed commands only the output
        // after the final prompt is returned.
        while (lastPromptMatcher.find()) {
            promptEndIndex = lastPromptMatcher.end();
        }

        // only strip if the prompt was found
        if (promptEndIndex > 0) {
            return retrievedData.substring(promptEndIndex);
        } else {
            return retrievedData;
        }
    }

    /**
     * Performing command echo formatting on the received data using the prompt regex and sent command
     * <p>
     * Algorithm:
     * 1. Split the data into "outputParts": the first part holds up to (command length + 1) lines used for the analysis,
     * the second part holds the rest.
     * 2. In the first part search for the sent command, optionally preceded by the prompt, followed only by
     * horizontal whitespace up to the end of the line.
     * 3. If it is not found, join the first line with the next one and search again, at most as many times
     * as there are newlines in the first part.
     * 4. If the command echo was found, the first part is cut to start at the command echo and joined with the second part,
     * otherwise the original first and second parts are joined.
     *
     * @param retrievedData is output from the device
     * @param sentCommand   is the command that we have sent to device so its echo
     * @param promptRegex   regex matching the device prompt
     * @return the substring of the provided input starting from the found command echo start to end of the data
     * OR the original input
     */
    static String commandEchoFormatting(String retrievedData, String sentCommand, String promptRegex) {
        Pair<String, String> outputParts = getOutputParts(retrievedData, sentCommand);
        String firstPartUsedForAnalysis = outputParts.getLeft();
        // Optional prompt, then the literal command in group 1, then horizontal whitespace to a
        // line end. (?m) is switched on after the command, so $ matches before any "\n". Example:
        // "P> /export  " puts group 1 at "/export".
        Pattern promptCommandRegex = Pattern.compile("(?:" + promptRegex + ")?(" + Pattern.quote(sentCommand) + "(?m)\\h*$)");
        Matcher commandEchoMatcher = promptCommandRegex.matcher(firstPartUsedForAnalysis);

        boolean foundCommandEcho = false;
        // Counted once. Each merge removes one newline, so there are at most that many attempts.
        int firstPartNewLineCount = StringUtils.countMatches(firstPartUsedForAnalysis, "\n");
        for (int i = 0; i < firstPartNewLineCount; i++) {
            // Returns the start of the last match, or 0 if there is none. find(int) resets the
            // matcher and finds that last echo again.
            int lastIndexOfCommandEcho = findLastMatcherMatch(commandEchoMatcher);

            if (commandEchoMatcher.find(lastIndexOfCommandEcho)) {
                // Cuts off the prompt and anything before the echo.
                firstPartUsedForAnalysis = firstPartUsedForAnalysis.substring(commandEchoMatcher.start(1));
                foundCommandEcho = true;
                break;
            } else {
                //Join the first two lines and search again
                firstPartUsedForAnalysis = mergeNextTwoLine(firstPartUsedForAnalysis);
                commandEchoMatcher = promptCommandRegex.matcher(firstPartUsedForAnalysis);
            }
        }

        if (foundCommandEcho) {
            return firstPartUsedForAnalysis + outputParts.getRight();
        } else {
            // The two parts are a split of the input, so this returns the input unchanged.
            return outputParts.getLeft() + outputParts.getRight();
        }
    }

    private static Pair<String, String> getOutputParts(String retrievedData, String sentCommand) {
        // Example: "/export" (7 characters) allows up to 8 lines for analysis.
        int maxLinesForCommandEchoAnalysis = sentCommand.length() + 1;

        int linesForCommandEchoAnalysis = 0;
        int newLinesCount = StringUtils.countMatches(retrievedData, "\n");

        // If the data has fewer newlines than the limit, all of it becomes the first part.
        if (newLinesCount >= maxLinesForCommandEchoAnalysis) {
            linesForCommandEchoAnalysis = maxLinesForCommandEchoAnalysis;
        }

        int outputIndexDelimiter = 0;
        if (linesForCommandEchoAnalysis > 0) {
            // Index of the Nth newline, so that newline begins the second part. For example,
            // "a\nb\nc" with N=2 splits into "a\nb" and "\nc".
            outputIndexDelimiter = StringUtils.ordinalIndexOf(retrievedData, "\n", linesForCommandEchoAnalysis);
        }

        String firstPart = retrievedData;
        String secondPart = "";
        if (outputIndexDelimiter > 0) {
            firstPart = retrievedData.substring(0, outputIndexDelimiter);
            secondPart = retrievedData.substring(outputIndexDelimiter);
        }
        return Pair.of(firstPart, secondPart);
    }

    /**
     * Exhausts the matcher, so callers must use find(int) afterwards.
     */
    private static int findLastMatcherMatch(Matcher commandEchoMatcher) {
        int i = 0;
        while (commandEchoMatcher.find()) {
            i = commandEchoMatcher.start();
        }

        return i;
    }

    private static String mergeNextTwoLine(String retrievedData) {
        int indexOfNewLine = retrievedData.indexOf("\n");
        // A newline at index 0 is kept, so data starting with a newline comes back unchanged.
        if (indexOfNewLine > 0) {
            retrievedData = retrievedData.substring(0, indexOfNewLine) + retrievedData.substring(indexOfNewLine + 1);
        }
        return retrievedData;
    }

    private MikrotikRosCommandOutputUtils() {

    }
}
