/*
 * Collects a device command's output by polling whatever the CLI connection has buffered and
 * inspecting the last 250 VT100‑stripped characters on each pass. The checks run in a fixed order:
 * security prompts (first page only), output terminations, pagination markers, then the prompt,
 * prompt‑with‑command or command‑bell patterns. Pages are moved from a per‑page buffer into the
 * shared collectedData and the pagination key is sent back to the device. The deadline is renewed
 * after every page and after every resolved security prompt. normalizeCli sends cancel sequences
 * when the paging limit is reached or when a prompt‑with‑command or bell match needs the real
 * prompt. collect must run first, because it creates collectedData, which resultFromMatcherHit
 * reads.
 */
package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.ExpectIOException;
import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.CommonOutputSecurityHandlers;
import net.dravevan.core.cli.exceptions.PagingLimitReachedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.interfaces.CliOutputSecurityHandler;
import net.dravevan.core.cli.interaction.interfaces.CliOutputTermination;
import net.dravevan.core.cli.interaction.interfaces.CliPagination;
import net.dravevan.core.cli.interaction.util.matchers.prompt.TailingRegexp;
import net.dravevan.core.cli.timers.CliCollectorTimerProvider;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.springframework.util.StringUtils;

/**
 * Instances come from the Lombok builder. securityHandlers is final and initialized inline, so the
 * builder does not set it. normalizeLineEndings falls back to true when the builder leaves it
 * unset.
 */
@Slf4j
@Builder
final class CliOutputCollectionHandler {

    /**
     * Holds every CommonOutputSecurityHandlers constant. They are tried in array order and the
     * first match wins.
     */
    private final CliOutputSecurityHandler[] securityHandlers = CommonOutputSecurityHandlers.values();

    private final DeviceCommandLine deviceCli;

    private final CliCollectorTimerProvider timeoutProvider;

    private final CliCollectionUtils cliCollectionUtils;

    /**
     * Used with find() on the analysis window and as a TailingRegexp in expect calls, so it must
     * not be null.
     */
    private final Pattern prompt;

    /**
     * Optional; when null, the prompt‑with‑command check is skipped.
     */
    private final Pattern promptWithCommand;

    /**
     * Optional; when null, the command‑bell check is skipped.
     */
    private final Pattern commandBell;

    /**
     * When null or empty, checkTermination is never called.
     */
    private final Set<CliOutputTermination> outputTerminations;

    /**
     * Compared with equality right after each page increment, so a value of 0 or below never
     * triggers because the count is already 1 at the first check.
     */
    private final int pageRetrievalLimit;

    /**
     * Reaching this count makes onPagingLimit throw PagingLimitReachedException instead of
     * returning partial output.
     */
    private final int paginationSecurityLimit;

    private final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook driverSpecCommandEchoFormattingHook;

    /**
     * Copied into every CollectionResult and used in log messages.
     */
    private final String sentCommand;

    @Builder.Default
    private boolean normalizeLineEndings = true;

    /**
     * Replaced with a new, empty decorator at the start of each collect call, so output from
     * earlier calls is not kept.
     */
    private StringBuilderDecorator collectedData;

    /**
     * Searched before allPagination. The first match found in either set is then used for the rest
     * of the collection.
     */
    private Set<CliPagination> preferredPagination;

    private Set<CliPagination> allPagination;

    /**
     * Collects the output of the sent command until a prompt, an output termination, the paging limit
     * or the collection timeout is reached.
     */
    public CollectionResult collect() throws IOException, InterruptedException {

        log.debug("CLI output collection started for command: '{}'", this.sentCommand);

        this.collectedData = new StringBuilderDecorator(this.normalizeLineEndings);

        // Stays null until the first page marker is recognized. From then on only that
        // pagination's regex is tested.
        CliPagination matchedPagination = null;

        // number of pages retrieved so far
        int pagesRetrieved = 0;

        // data received since the last page
        StringBuilder dataSinceLastPage = new StringBuilder();

        // Absolute epoch‑millisecond deadline. It is refreshed after a resolved security prompt
        // and after each page, so a long paged output is limited per page, not in total.
        long timeoutAt = this.timeoutProvider.getNewCollectionTimeoutTs();

        while (Instant.now().toEpochMilli() < timeoutAt) {

            // getDataFromCli waits until data arrives and stops at the first empty poll after
            // that, so each pass adds one burst of output.
            dataSinceLastPage.append(this.getDataFromCli(timeoutAt));

            // Only the tail of the current page is searched, because every pattern below is
            // expected near the end of the output.
            final String analysisData = this.getDataForAnalysis(dataSinceLastPage);

            // Security prompts are looked for only before the first page has been collected.
            if (this.securityHandlers.length != 0 && pagesRetrieved == 0) {
                if (this.processSecurityHandlers(analysisData, securityHandlers)) {
                    // The text holding the security prompt is dropped and never reaches
                    // collectedData.
                    dataSinceLastPage.setLength(0);
                    timeoutAt = this.timeoutProvider.getNewCollectionTimeoutTs();
                    continue;
                }
            }//output security handlers

            if (this.outputTerminations != null && !this.outputTerminations.isEmpty()) {
                // Returns null when nothing matched, a finished result when a termination
                // completed, or throws when terminations matched but no prompt followed.
                CollectionResult terminationResult = this.checkTermination(analysisData, dataSinceLastPage, pagesRetrieved);
                if (terminationResult != null) {
                    return terminationResult;
                }
            }//output terminations

            //pagination check
            if (CliCollectionUtils.usesPagination(preferredPagination, allPagination)) {

                boolean pageReceived = false;

                // Pagination is detected only once. Later pages test only the remembered regex and
                // skip the validation step.
                if (matchedPagination == null) {

                    if (this.preferredPagination != null) {//first look for the preferred one
                        matchedPagination = this.findPagination(this.preferredPagination, null, analysisData, dataSinceLastPage);
                        if (matchedPagination != null) {
                            log.trace("Preferred pagination found: '{}'", matchedPagination.getRegex());
                            pageReceived = true;
                        }
                    }

                    // The preferred set is passed as the skip set because those entries were
                    // already tested and did not match.
                    if (this.allPagination != null && matchedPagination == null) {//look for any other option after if preferred not found, skip through the preferred
                        matchedPagination = this.findPagination(this.allPagination, this.preferredPagination, analysisData, dataSinceLastPage);
                        if (matchedPagination != null) {
                            log.trace("One of all pagination found: '{}'", matchedPagination.getRegex());
                            pageReceived = true;
                        }
                    }

                } else { //we already have the pagination, just run to reduce the check
                    Matcher dpMatcher = matchedPagination.getRegex().matcher(analysisData);
                    if (dpMatcher.find()) {
                        pageReceived = true;
                    }
                }

                if (pageReceived) {

                    // The whole page, marker text included, goes to collectedData and the buffer
                    // is emptied so the next page is analysed on its own.
                    this.collectedData.append(dataSinceLastPage.toString());
                    dataSinceLastPage.setLength(0);
                    pagesRetrieved++;

                    // The check uses equality and runs right after the increment, so it fires once
                    // at the retrieval limit or at the security limit, whichever comes first.
                    if (pagesRetrieved == this.pageRetrievalLimit || pagesRetrieved == this.paginationSecurityLimit) {
                        log.trace("Paging limit '{}' reached, cancelling command output collection", pagesRetrieved);
                        return this.onPagingLimit(pagesRetrieved);
                    }

                    // The pagination builds its key from the CLI's submission sequence.
                    String paginationKey = matchedPagination.sendToContinue(this.deviceCli.getSubmissionSequence());
                    this.deviceCli.send(paginationKey);
                    log.debug("Sending pagination key: '{}'", paginationKey);

                    timeoutAt = this.timeoutProvider.getNewCollectionTimeoutTs();

                    continue;
                }
            }//pagination check

            // All three end patterns are tested on the same window before deciding, so one pass
            // can see several of them at once.
            final Matcher promptMatcher = this.prompt.matcher(analysisData);
            final boolean promptFound = promptMatcher.find();

            final Matcher promptCommandMatcher = this.promptWithCommand == null ? null : this.promptWithCommand.matcher(analysisData);
            final boolean promptCommandFound = promptCommandMatcher != null && promptCommandMatcher.find();

            final Matcher commandBellMatcher = this.commandBell == null ? null : this.commandBell.matcher(analysisData);
            final boolean commandBellFound = commandBellMatcher != null && commandBellMatcher.find();

            // Nothing recognizable yet, so the loop reads more data until the deadline.
            if (!promptFound && !promptCommandFound && !commandBellFound) {
                continue;
            }

            if (promptCommandFound || commandBellFound) {

                log.debug(promptCommandFound ? "PromptCommand matched: '{}" : "commandBell matched: '{}'",
                        promptCommandFound ? promptCommandFound : commandBellFound);

                // To prevent an early collection termination, keep collecting if new data
                // arrives within a short time after the match.
                if (this.cliCollectionUtils.anyNewDataAfterPromptCommandBell(this.deviceCli, 5000)) {
                    continue;
                }

            } else if (promptFound && this.cliCollectionUtils.validatePrompt(this.deviceCli)) {
                continue;
            }

            // The final page is counted too, so output that ends without paging yields
            // pagesRetrieved = 1.
            this.collectedData.append(dataSinceLastPage.toString());
            pagesRetrieved++;

            Result promptResult = null;

            if (promptFound) {
                log.debug("CLI output retrieval complete, retrieved '{}' pages of data", pagesRetrieved);
            } else if (promptCommandFound) {
                log.debug("Prompt with command found, trying to normalize CLI");
                // The returned MultiResult is not used here. The prompt text comes from
                // promptCommandMatcher in findValidPrompt.
                this.normalizeCli();
            } else if (commandBellFound) {
                log.debug("Command + BELL found, trying to normalize CLI");
                // The output read while returning to the prompt is added to the collected data,
                // and its matched prompt becomes the prompt of the result.
                promptResult = this.normalizeCli();
                this.collectedData.append(promptResult.getInput());
            } else {
                throw new IllegalStateException("None of valid prompt terminations has been matched");
            }

            // resultFromMatcherHit cuts the matched prompt off the end of the collected output by
            // its length.
            final CollectionResult result = this.resultFromMatcherHit(pagesRetrieved,
                    this.findValidPrompt(promptFound, promptMatcher, promptCommandFound, promptCommandMatcher, promptResult),
                    null);

            if (pagesRetrieved == 1) {//only single-page output is checked for device errors
                throwOnDeviceOutputErrors(result);
            }

            return result;
        }

        log.debug("CLI output collection timed-out (did not receive any recognizable data), pages successfully collected: '{}'", pagesRetrieved);
        // The exception carries only the data since the last page, not the pages already
        // collected.
        throw new ExpectIOException("Timed out waiting for any known data from device (timeout: " + this.timeoutProvider.getTimeout() + " ms)", dataSinceLastPage.toString());
    }

    /**
     * The order of precedence is prompt, then prompt with command, then the normalizeCli result.
     * The caller must pass a non‑null promptResult when neither boolean is true.
     */
    private String findValidPrompt(boolean promptFound, Matcher promptMatcher, boolean promptCommandFound, Matcher promptCommandMatcher, Result promptResult) {
        if (promptFound) {
            return promptMatcher.group();
        } else if (promptCommandFound) {
            return promptCommandMatcher.group();
        } else {
            return promptResult.group();
        }
    }

    /**
     * Returns the matching pagination with the highest getPaginationPriority. On a tie, the first
     * one in iteration order is kept. If a matching entry requires validation and more data
     * arrives, it returns null at once, even when other entries matched. The new data is then
     * already appended to dataSinceLastPage, ready for the next pass.
     */
    private CliPagination findPagination(Set<CliPagination> pagination, Set<CliPagination> skipPagination, String analysisData, StringBuilder dataSinceLastPage) throws IOException, InterruptedException {

        CliPagination matchedPagination = null;

        for (CliPagination p : pagination) {

            if (skipPagination != null && skipPagination.contains(p)) {
                continue;
            }

            Matcher pMatcher = p.getRegex().matcher(analysisData);
            if (pMatcher.find()) {

                if (p.requiresValidation()) {
                    // A marker counts as a real page end only if the device stays silent until the
                    // paging‑validation deadline.
                    boolean paginationValid = this.validatePagination(dataSinceLastPage, this.timeoutProvider);
                    if (!paginationValid) {
                        return null;
                    }
                }

                if (matchedPagination == null) {
                    matchedPagination = p;
                } else {
                    // Strictly greater, so an earlier match keeps its place on equal priority.
                    if (p.getPaginationPriority() > matchedPagination.getPaginationPriority()) {
                        matchedPagination = p;
                    }
                }

            }//is matching
        }//loop

        return matchedPagination;
    }

    /**
     * Returns true after the first handler whose regex is found has resolved it on the device.
     * Returns false when none matches.
     */
    private boolean processSecurityHandlers(final String deviceData, final CliOutputSecurityHandler[] securityHandlers) throws IOException {

        for (CliOutputSecurityHandler securityHandler : securityHandlers) {
            Matcher securityHandlerMatcher = securityHandler.getRegex().matcher(deviceData);

            if (securityHandlerMatcher.find()) {

                log.debug("Output security prompt matched, handler resolving it");
                securityHandler.resolve(this.deviceCli);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty string if the deadline passes with nothing read. Otherwise it returns
     * everything read until the first poll that yields null after data arrived.
     */
    private String getDataFromCli(final long timeoutAt) throws IOException, InterruptedException {

        final StringBuilder data = new StringBuilder();

        while (Instant.now().toEpochMilli() < timeoutAt) {

            if (data.length() == 0) {
                // The 50 ms pause happens only while nothing has been read. Once data flows, the
                // buffer is polled back to back until it runs dry.
                Thread.sleep(50);
            }

            final String collectedData = ExpectConsumer.consumeBuffer(this.deviceCli);
            if (collectedData != null) {
                data.append(collectedData);
            } else if (data.length() != 0) {
                // The first empty poll after some data ends the burst, so a slow device can split
                // one page over several calls.
                break;
            }
        }
        return data.toString();
    }

    /**
     * Returns last 250 characters of data collected from device, used to analyze for .find() / .matches() comparisons
     *
     * @return last 250 characters of data, VT100 formatting stripped
     */
    String getDataForAnalysis(StringBuilder dataSinceLastPage) {

        String dataFragment;

        // For example, a 1000‑character buffer is analysed from index 750, while a 200‑character
        // buffer is used whole.
        if (dataSinceLastPage.length() <= 250) {
            dataFragment = dataSinceLastPage.toString();
        } else {

            // get only the end of the data for analysis to speed up regex analysis
            dataFragment = dataSinceLastPage.substring(dataSinceLastPage.length() - 250);
        }

        // Stripping happens after the cut, so escape sequences count toward the 250 characters and
        // the window can end up shorter.
        return CliOutputFormatter.stripVt100Characters(dataFragment);
    }

    /**
     * If the output has fewer than 20 lines and matches a known "permission denied" or "invalid command"
     * pattern, throws the corresponding exception.
     */
    private void throwOnDeviceOutputErrors(CollectionResult collectionResult) throws UnsupportedCommandException, PermissionDeniedException {

        // Only short output is checked. With 20 or more newline characters the method returns at
        // once, while 19 still gets checked.
        if (StringUtils.countOccurrencesOf(collectionResult.getOutput(), "\n") >= 20) {
            return;
        }

        // Permission denied is tested first, so output matching both patterns raises
        // PermissionDeniedException.
        if (CliConstants.PERMISSION_DENIED_REGEX.matcher(collectionResult.getOutput()).find()) {
            log.debug("Permission denied detection matched during device communication");
            throw new PermissionDeniedException("Permission to this command denied by device", collectionResult.getOutput());
        } else if (CliConstants.INVALID_COMMAND_REGEX.matcher(collectionResult.getOutput()).find()) {
            log.debug("Invalid command detection matched during device communication");
            throw new UnsupportedCommandException("Command not supported by device", collectionResult.getOutput());
        }
    }

    /**
     * The device is first brought back to its prompt. Then, for example, with limits 5 and 100,
     * page 5 returns partial output, while with limits 200 and 100, page 100 throws.
     */
    private CollectionResult onPagingLimit(int pagesRetrieved) throws IOException {
        final MultiResult r = this.normalizeCli();

        if (pagesRetrieved >= this.paginationSecurityLimit) {
            throw new PagingLimitReachedException("Paging limit (" + this.paginationSecurityLimit + ") reached");
        } else {
            // The prompt is appended and then cut off again by resultFromMatcherHit using the same
            // length.
            this.collectedData.append(r.group());
            return this.resultFromMatcherHit(pagesRetrieved, r.group(), null);
        }
    }

    /**
     * Several attempts on exiting the paged output + spotting the prompt
     */
    private MultiResult normalizeCli() throws IOException {

        // the final MultiResult to return which has matched
        MultiResult r = null;

        // exit the paged output
        for (String cancelSequence : new String[]{CliConstants.DEFAULT_CANCEL_SEQUENCE, "q"}) {

            try {
                log.debug("Sending pagination cancel sequence '{}'", cancelSequence);
                // The default cancel sequence is tried first and "q" second. Trying stops as soon
                // as the prompt is matched.
                this.deviceCli.send(cancelSequence);
                // The array puts the prompt at index 0, so results.get(0) tells whether the
                // prompt, rather than another page marker, was matched.
                r = this.deviceCli.expect(Matchers.anyOf(this.getPromptAndPaginationAsMatcherArray(this.allPagination)));

                if (r.getResults().get(0).isSuccessful()) {
                    // alright, we're at the prompt
                    break;
                }
            } catch (ExpectIOException e) {
                // rethrow if the device did output data
                if (!e.getInputBuffer().trim().isEmpty()) {
                    // A timeout with printable buffered data is treated as a real failure. Only a
                    // silent device moves on to the next sequence.
                    throw e;
                }

                log.trace("Device did not output any data after cancel sequence, trying another sequence");
                // device probably did not output any data after the cancel sequence.
                // Will either try another sequence or fail with an exception.
            }

        }

        // r stays null only when both sequences timed out without the device sending any data.
        if (r == null) {
            throw new ExpectIOException("No data received from device after all cancel sequences were sent", "");
        }

        // The last attempt matched a pagination marker instead of the prompt, so the paged output
        // was not left.
        if (!r.getResults().get(0).isSuccessful()) {
            // failed to cancel
            throw new ExpectIOException("Failed to exit paged output after all cancel sequences were sent", r.getBefore() + r.group());
        }
        return r;
    }

    /**
     * Builds a {@link CollectionResult} from the collected data, removing the matched prompt
     * or output termination from its end.
     */
    CollectionResult resultFromMatcherHit(int pagesRetrieved, String matchedPrompt, String matchedOutputTermination) {

        // toString runs the collection filtering over the whole raw buffer each time it is called.
        final String allOutput = this.collectedData.toString();

        // A prompt takes precedence. When matchedPrompt is null, matchedOutputTermination must be
        // non‑null, because its length is used for the cut.
        if (matchedPrompt != null) {
            return new CollectionResult(
                    allOutput.substring(0, allOutput.length() - matchedPrompt.length()),
                    pagesRetrieved,
                    matchedPrompt,
                    matchedOutputTermination,
                    this.sentCommand,
                    this.driverSpecCommandEchoFormattingHook);
        } else {
            return new CollectionResult(
                    allOutput.substring(0, allOutput.length() - matchedOutputTermination.length()),
                    pagesRetrieved,
                    null,
                    matchedOutputTermination,
                    this.sentCommand,
                    this.driverSpecCommandEchoFormattingHook);
        }

    }

    /**
     * Each matching termination moves the pending page into collectedData and sends its continue
     * text if it has one. An orderly termination then waits for the prompt. A non‑orderly one
     * returns at once with the termination text cut off. pagesRetrieved is a local copy, so the
     * increments here do not reach the caller.
     */
    private CollectionResult checkTermination(final String analysisData, final StringBuilder dataSinceLastPage, int pagesRetrieved) throws IOException {
        HashSet<String> matchedTerminations = new HashSet<>();
        for (CliOutputTermination cliOutputTermination : this.outputTerminations) {
            final Matcher m = cliOutputTermination.getRegex().matcher(analysisData);

            if (m.find()) {
                log.debug("CLI output termination '{}' matched", cliOutputTermination.getSpecificationName());
                matchedTerminations.add(cliOutputTermination.getSpecificationName());

                // After the first match the buffer is empty, so later matches append nothing.
                this.collectedData.append(dataSinceLastPage.toString());
                dataSinceLastPage.setLength(0);

                if (cliOutputTermination.sendToContinue() != null) {
                    // signal the device to handle the output termination
                    log.debug("Sending: '{}' to resolve output termination", cliOutputTermination.sendToContinue());
                    this.deviceCli.send(cliOutputTermination.sendToContinue());
                }

                if (cliOutputTermination.continuesToPrompt()) {
                    // if matched and orderly, collect remaining output until prompt
                    log.debug("Collecting output until prompt: '{}'", cliOutputTermination.continuesToPrompt());

                    try {
                        final Result r = this.deviceCli.expect(new TailingRegexp(this.prompt));
                        pagesRetrieved++;
                        this.collectedData.append(r.getBefore());
                        // Only the text before the prompt was appended, so the output is taken as
                        // is, without the length cut used by resultFromMatcherHit.
                        return new CollectionResult(this.collectedData.toString(), pagesRetrieved, r.group(), m.group(), this.sentCommand, this.driverSpecCommandEchoFormattingHook);
                    } catch (final ExpectIOException ignored) {
                        // A failed prompt wait is not fatal here. The remaining terminations are
                        // still tried.
                        log.debug("Output termination '{}' matched but no prompt found", cliOutputTermination);
                    }

                } else {
                    // not orderly / unconditional output termination
                    // the output termination regex in this case is the only thing that's acting as basis
                    pagesRetrieved++;
                    return this.resultFromMatcherHit(pagesRetrieved, null, m.group());
                }
            }
        }
        // Reached when every matching termination was orderly and none was followed by the prompt.
        if (!matchedTerminations.isEmpty()) {
            throw new ExpectIOException("Matched " + matchedTerminations + " out of " + this.outputTerminations.size() + " outputTerminations but no prompt found",
                    dataSinceLastPage.toString());
        }
        return null;
    }

    private boolean validatePagination(StringBuilder dataSinceLastPage, CliCollectorTimerProvider timeoutProvider) throws IOException, InterruptedException {

        // Any data arriving before the validation deadline means the marker was not the end of a
        // page. That data is kept so it is not lost.
        String result = this.getDataFromCli(timeoutProvider.getNewPagingValidationTimeoutTs());
        if (!result.isEmpty()) {
            dataSinceLastPage.append(result);
            return false;
        }

        return true;
    }

    /**
     * Index 0 always holds the prompt and the rest hold the pagination regexes in set iteration
     * order. With a null set, the prompt is the only matcher.
     */
    private net.sf.expectit.matcher.Matcher<?>[] getPromptAndPaginationAsMatcherArray(Set<CliPagination> pagination) {
        final net.sf.expectit.matcher.Matcher<?>[] matchers;
        if (pagination != null) {
            matchers = new net.sf.expectit.matcher.Matcher[pagination.size() + 1];

            int i = 1;
            for (CliPagination cliPagination : pagination) {
                matchers[i] = new TailingRegexp(cliPagination.getRegex());
                i++;
            }

        } else {
            matchers = new net.sf.expectit.matcher.Matcher[1];
        }

        matchers[0] = new TailingRegexp(prompt);
        return matchers;
    }

    /**
     * Keeps the raw text and applies CliOutputFormatter filtering only in toString. getSb exposes
     * the unfiltered builder.
     */
    static class StringBuilderDecorator {
        private final StringBuilder sb = new StringBuilder();

        boolean normalizeLineEndings;

        StringBuilderDecorator(boolean normalizeLineEndings) {
            this.normalizeLineEndings = normalizeLineEndings;
        }

        public StringBuilderDecorator append(String s) {
            this.sb.append(s);
            return this;
        }

        @Override
        public String toString() {
            return CliOutputFormatter.cliOutputCollectionFiltering(this.sb.toString(), this.normalizeLineEndings);
        }

        public StringBuilder getSb() {
            return sb;
        }
    }

}
