package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.time.Instant;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.interfaces.CliOutputTermination;
import net.dravevan.core.cli.interaction.interfaces.CliPagination;
import net.dravevan.core.cli.interaction.util.matchers.AbstractCommandEchoMatcherFactory;
import net.dravevan.core.cli.interaction.util.matchers.echo.BellEndingMatcherFactory;
import net.dravevan.core.cli.interaction.util.matchers.echo.ExactCommandMatcherFactory;
import net.dravevan.core.cli.interaction.util.matchers.echo.WordStartMatcherFactory;
import net.dravevan.core.cli.interaction.util.matchers.echo.WsSeparatedStringMatcherFactory;
import net.dravevan.core.cli.prompt.AbstractPromptRegexBuilder;
import net.dravevan.core.cli.timers.CliCollectorTimerProvider;
import net.dravevan.core.cli.util.CliDataObserver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.connection.cache.CachedCollectionResult;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends commands to a {@link DeviceCommandLine} and collects their CLI output.
 */
public final class CliOutputCollectorImpl implements CliOutputCollector {
    
    private static final Logger log = LoggerFactory.getLogger(CliOutputCollectorImpl.class);
    
    /**
     * Matches up to three horizontal whitespace characters, then a BEL (0x07), then up to three
     * more whitespace or BEL characters at the very end of the input. For example, a quoted "show
     * version" followed by " \x07" matches.
     */
    public final static String POST_COMMAND_REGEX = "\\h{0,3}\\x07[\\h\\x07]{0,3}$";

    private static final ExactCommandMatcherFactory EXACT_COMMAND_MATCHER_FACTORY = new ExactCommandMatcherFactory();
    private static final WsSeparatedStringMatcherFactory WS_SEPARATED_STRING_MATCHER_FACTORY = new WsSeparatedStringMatcherFactory();
    private static final WordStartMatcherFactory WORD_START_MATCHER_FACTORY = new WordStartMatcherFactory();
    private static final BellEndingMatcherFactory BELL_ENDING_MATCHER_FACTORY = new BellEndingMatcherFactory();

    private final DeviceCommandLine deviceCli;

    private final int perPageTimeoutMs;

    private final int nonPagedTimeoutMs;
    
    private final int paginationSecurityLimit;
    
    private final boolean requiredPromptValidation;

    private final int promptValidationTime;
    
    private final AbstractPromptRegexBuilder prb;

    private final Set<CliPagination> allPagination;

    private final Set<CliOutputTermination> outputTermination;

    private final Set<AbstractCommandEchoMatcherFactory> driverCommandEchoMatcherFactories;

    private final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook driverSpecCommandEchoFormattingHook;

    /**
     * Stays null when built with the shorter constructor, and is passed on as null to the timer
     * choice and to the collection handler.
     */
    private Set<CliPagination> preferredPagination = null;

    /**
     * Defaults to true; only the longer constructor can turn it off.
     */
    private boolean normalizeLineEndings = true;
    
    /**
     * Sends a command to {@link DeviceCommandLine}, waits for CLI output and returns this output
     *
     * @param command command to be sent
     * @return CLI output in response to the sent command
     * @throws IOException if reading the CLI output throws this exception it is propagated forward
     */
    @Override
    public CollectionResult getOutputOf(String command) throws IOException, InterruptedException {
        return getOutputOf(Command.of(command));
    }

    /**
     * Sends a command to {@link DeviceCommandLine}, waits for CLI output and returns this output
     *
     * @param command command to be sent
     * @param pageLimit max number of pages to be retrieved
     * @return CLI output in response to the sent command
     * @throws IOException if reading the CLI output throws this exception it is propagated forward
     */
    @Override
    public CollectionResult getOutputOf(final String command, final int pageLimit) throws IOException, InterruptedException {
        return getOutputOf(Command.of(command, pageLimit));
    }

    /**
     * Sends a command to {@link DeviceCommandLine}, waits for CLI output and returns this output
     *
     * @param command command to be sent
     * @return CLI output in response to the sent command
     * @throws IOException if reading the CLI output throws this exception it is propagated forward
     */
    @Override
    public CollectionResult getOutputOf(final Command command) throws IOException, InterruptedException {

        // The cache is consulted before anything is sent, so a cached result is returned without
        // contacting the device.
        if (deviceCli.isCachingEnabled()) {
            // rethrows a cached collection exception if one was stored for this command
            final CollectionResult ccr = checkCommandCacheForCommand(command);
            // Null covers both a cache miss and a cached command that does not wait for output, so
            // the latter is sent to the device again.
            if (ccr != null) {
                return ccr;
            }
        }
        
        sendCommand(command);

        // to check and handle if command echo really happened
        commandEchoHandling(command);

        CollectionResult result = null;

        if (command.isWaitForOutput()) {
            log.debug("Output collection for command: '{}' is required", command.getCommandToSent());
            try {
                result = getOutput(command);
            } catch (IOException e) {
                // Only an IOException is cached, and it is cached for any page limit, so later
                // calls with the same command text rethrow it without touching the device.
                // InterruptedException is not cached.
                if (deviceCli.isCachingEnabled()) {
                    deviceCli.getCache().put(command.getCommandToSent(), CachedCollectionResult.from(e));
                }
                throw e;
            }

            // Only unlimited collections are stored as results, because a page-limited result may
            // stop before the end of the output.
            if (deviceCli.isCachingEnabled() && command.getPageLimit() == Command.PAGING_UNLIMITED) {
                deviceCli.getCache().put(command.getCommandToSent(), CachedCollectionResult.from(result));
            }
        } else {
            log.debug("Output collection for command: '{}' is skipped", command.getCommandToSent());
        }

        return result;
    }

    private CollectionResult checkCommandCacheForCommand(Command command) throws IOException {
        // The command text alone is the cache key, so commands that differ only in page limit or
        // send flags share one entry.
        final CachedCollectionResult ccr = deviceCli.getCache().get(command.getCommandToSent());
        if (ccr != null) {
            log.debug("Command '{}' output already cached, not sending", command.getCommandToSent());

            // A cached entry is replayed only when output is wanted. Otherwise null is returned,
            // and the caller treats that as a miss.
            if (command.isWaitForOutput()) {
                if (ccr.hasError()) {
                    throw ccr.getCollectionException();
                }

                return ccr.getCollectionResult();
            } else {
                return null;
            }
        }

        return null;
    }

    private void sendCommand(final Command command) throws IOException {
        log.debug("Sending command: '{}' to device with newline: '{}'", command.getCommandToSent(), command.isSendAsLine());

        // sendLine sends the text followed by a line ending; send writes the text exactly as
        // given.
        if (command.isSendAsLine()) {
            deviceCli.sendLine(command.getCommandToSent());
        } else {
            deviceCli.send(command.getCommandToSent());
        }
    }

    /**
     * Waits for the device to echo the sent command, accepting the standard, family or
     * command-specific echo forms. If the echo ends in a bell and nothing follows within five
     * seconds, Ctrl+C is sent.
     */
    private void commandEchoHandling(final Command command) throws IOException {
        // echo is only awaited for non-blank commands
        final boolean isCommandEchoRequired = command.isWaitForCommandEcho()
                && StringUtils.isNotBlank(command.getCommandToSent());

        log.debug("Command echo for command: '{}' is required: '{}'", command.getCommandToSent(), isCommandEchoRequired);

        if (isCommandEchoRequired) {
            final Set<Matcher<Result>> allMatchers = addStandardMatchers(command.getCommandToSent());

            // there are some matchers from the family to be used
            if (driverCommandEchoMatcherFactories != null && !driverCommandEchoMatcherFactories.isEmpty()) {
                addExtraMatchers(allMatchers, driverCommandEchoMatcherFactories, command.getCommandToSent());
            }

            // matchers supplied by the command are appended after the family ones
            if (command.getCommandEchoMatcherFactories() != null && !command.getCommandEchoMatcherFactories().isEmpty()) {
                addExtraMatchers(allMatchers, command.getCommandEchoMatcherFactories(), command.getCommandToSent());
            }

            // the match on commandEcho should match the command and newline or other ways of ending the command
            MultiResult mr = deviceCli.expect(Matchers.anyOf(allMatchers.toArray(new Matcher[] {})));

            // Index 3 is the bell-ending matcher. addStandardMatchers inserts it fourth into a
            // LinkedHashSet, and family and command matchers are only appended after it, so
            // reordering the standard matchers breaks this lookup.
            if (mr.getResults().get(3).isSuccessful()) {

                // we have a bell character in the Matcher through BellEndingMatcher
                Result r = mr.getResults().get(3);

                // wait up to 5 seconds for any new data after the bell
                final long timeoutAt = Instant.now().toEpochMilli() + 5000l;
                // The baseline is the text before the bell match plus the match itself, so only
                // data beyond it counts as new.
                final boolean newDataReceived = CliDataObserver.anyNewDataReceived(timeoutAt, deviceCli, (r.getBefore() + r.group()));

                if (!newDataReceived) {
                    // Without this the bell stays unconsumed in the buffer, as noted in
                    // addStandardMatchers.
                    log.debug("Bell character found after commandEcho '{}', no more data retrieved, sending CTRL+C", command.getCommandToSent());

                    // no further data arrived, send Ctrl+C
                    deviceCli.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                }
            }
        }

    }

    /**
     * From given AbstractCommandEchoMatcherFactory classes a corresponding Result Matchers are created (through calling from(String command)) and added
     * to allMatchers Set of matchers used for CommandEcho Matching
     * 
     * @param allMatchers Set of matchers the created matchers are added to
     * @param cemfs Set of AbstractCommandEchoMatcherFactory objects which create a matchers for CommandEcho
     * @param command for which the command echo is collected
     */
    private void addExtraMatchers(final Set<Matcher<Result>> allMatchers, final Set<AbstractCommandEchoMatcherFactory> cemfs, final String command) {

        if (cemfs != null) {
            for (AbstractCommandEchoMatcherFactory cemf : cemfs) {
                // Null entries are skipped rather than failing the whole echo match.
                if (cemf == null) {
                    continue;
                }

                // Because this is a set, a matcher equal to one already present is not added
                // twice.
                allMatchers.add(cemf.from(command));
            }
        }
    }

    /**
     * Sets default Matchers for CliOutputCollector
     * 
     * @param command corresponding to the matchers about to be created
     * @return Set containing matchers allowed for CommandEcho
     */
    private Set<Matcher<Result>> addStandardMatchers(String command) {
        // LinkedHashSet keeps insertion order, which the fixed result index in commandEchoHandling
        // relies on.
        Set<Matcher<Result>> allMatchers = new LinkedHashSet<Matcher<Result>>();

        // standard matchers
        allMatchers.add(EXACT_COMMAND_MATCHER_FACTORY.from(command));
        allMatchers.add(WS_SEPARATED_STRING_MATCHER_FACTORY.from(command));
        allMatchers.add(WORD_START_MATCHER_FACTORY.from(command));

        // the bell character to ensure the command is finished and no line can be used as end of line (beware, unless ctrl+C is send, the bell is not consumed)
        allMatchers.add(BELL_ENDING_MATCHER_FACTORY.from(command));

        return allMatchers;
    }

    /**
     * Method for the real output collection.
     *
     * @param command the command to be sent to target
     */
    @Override
    public CollectionResult getOutput(final Command command) throws IOException, InterruptedException {
        
        log.trace("Preparing CLI output collector for command: '{}'", command);
        
        // prepare timer distributing the timeouts for paginated and non-paginated timeout modes.
        final CliCollectorTimerProvider timeoutProvider = new CliCollectorTimerProvider(perPageTimeoutMs, nonPagedTimeoutMs,
                CliCollectionUtils.usesPagination(preferredPagination, allPagination));
        
        // utils related to collection, assisting in process
        final CliCollectionUtils cliCollectionUtils = new CliCollectionUtils(promptValidationTime, requiredPromptValidation);

        // ----- big part of configuration is already prepared from the moment when CliOutputCollectorImpl was created -----
       
        return CliOutputCollectionHandler.builder()
                // general setup related
                .deviceCli(deviceCli)
                
                // helpers classes
                .timeoutProvider(timeoutProvider)
                .cliCollectionUtils(cliCollectionUtils)

                // regexes
                .prompt(Pattern.compile(prb.getFullPromptRegex(true)))
                .promptWithCommand(buildPromptCommandRegex(command.getCommandToSent()))
                .commandBell(buildCommandBellRegex(command.getCommandToSent()))

                // limits
                .pageRetrievalLimit(determinePageRetrievalLimit(command))
                .paginationSecurityLimit(paginationSecurityLimit)

                // pagination and output termination related
                .outputTerminations(outputTermination)
                .preferredPagination(preferredPagination)
                .allPagination(allPagination)
                .normalizeLineEndings(normalizeLineEndings)
                
                // driver specific CommandEcho
                .sentCommand(command.getCommandToSent())
                .driverSpecCommandEchoFormattingHook(driverSpecCommandEchoFormattingHook)

                // build and execute
                .build().collect();
    }

    private int determinePageRetrievalLimit(final Command command) {
        // Unlimited still gets a cap. With paginationSecurityLimit 500, an unlimited command stops
        // after 500 pages, while a page limit of 3 is used as is.
        final int pageRetrievalLimit = command.getPageLimit() == Command.PAGING_UNLIMITED ?
                paginationSecurityLimit : command.getPageLimit();
        log.debug("Configuring collector with pagination limit: '{}'", pageRetrievalLimit);

        return pageRetrievalLimit;
    }

    private Pattern buildPromptCommandRegex(final String command) {
        // Blank commands get no prompt-plus-command regex, and the builder receives null. A null
        // command throws here.
        if (command.trim().isEmpty()) {
            return null;
        }

        // Pattern.quote makes the command literal, so the '|' in "show run | i x" is not read as
        // alternation.
        final Pattern promptCommandRegex = Pattern.compile(prb.getFullPromptRegex(false) + Pattern.quote(command) + POST_COMMAND_REGEX);
        log.debug("Configuring collector with promptCommand regex: '{}'", promptCommandRegex);

        return promptCommandRegex;
    }

    private Pattern buildCommandBellRegex(final String command) {
        // Unlike the prompt variant, a blank command is not rejected here; the pattern is then
        // just POST_COMMAND_REGEX.
        final Pattern commandBellRegex = Pattern.compile(Pattern.quote(command) + POST_COMMAND_REGEX);
        log.debug("Configuring collector with commandBell regex: '{}'", commandBellRegex);

        return commandBellRegex;
    }

    @Override
    public boolean findInOutputOf(String command, Pattern checkRegex) throws IOException, InterruptedException {
        CollectionResult collectionResult = getOutputOf(Command.of(command));
        
        // A null result is treated as an error here rather than as a failed match.
        if(collectionResult != null){
            String output = collectionResult.getOutput();
            java.util.regex.Matcher matcher = checkRegex.matcher(output);
            
            return matcher.find();
        } else {
            throw new IllegalStateException("Collection result cannot be 'null' during discovery");
        }
    }
    
    @Override
    @SafeVarargs
    public final Result findInOutputOf(String command, Matcher<Result>... matchers) throws IOException, InterruptedException {
        return findInOutputOf(command, null, matchers);
    }
    
    @Override
    @SafeVarargs
    public final Result findInOutputOf(String command, Pattern checkRegex, Matcher<Result>... matchers) throws IOException, InterruptedException {
        CollectionResult collectionResult = getOutputOf(Command.of(command));
        
        if(collectionResult != null){
            String output = collectionResult.getOutput();
            
            // A non-null checkRegex acts as a gate. If it finds nothing, the matchers are not
            // tried and null is returned.
            if (checkRegex != null) {
                java.util.regex.Matcher matcher = checkRegex.matcher(output);
                
                if (!matcher.find()) {
                    return null;
                }
            }
            
            return matchOutputTo(output, matchers);
            
        } else {
            throw new IllegalStateException("Collection result cannot be 'null' during discovery");
        }
    }
    
    @SafeVarargs
    private final Result matchOutputTo(String output, Matcher<Result> ... matchers){
        
        // Matchers are tried in argument order and the first success wins. With no matchers, or
        // none matching, the result is null. The true flag tells expectit the input is complete.
        for (Matcher<Result> matcher : matchers) {
            Result result = matcher.matches(output, true);
            if(result.isSuccessful()) {
                return result;
            }
        }
        
        return null;
    }
    
    /**
     * Constructor allows for injecting custom pagination implementations
     *
     */
    public CliOutputCollectorImpl(final DeviceCommandLine deviceCli, final int perPageTimeoutMs, final int nonPagedTimeoutMs, final int paginationSecurityLimit,
            final boolean requiredPromptValidation, final int promptValidationTime, final AbstractPromptRegexBuilder prb, final Set<CliPagination> allPagination,
            final Set<CliOutputTermination> outputTermination, final Set<AbstractCommandEchoMatcherFactory> driverCommandEchoMatcherFactories,
            final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook driverSpecCommandEchoFormattingHook) {
        
        this.deviceCli = deviceCli;
        this.perPageTimeoutMs = perPageTimeoutMs;
        this.nonPagedTimeoutMs = nonPagedTimeoutMs;

        this.paginationSecurityLimit = paginationSecurityLimit;
        this.requiredPromptValidation = requiredPromptValidation;
        this.promptValidationTime = promptValidationTime;
        
        this.prb = prb;
        
        this.allPagination = allPagination;
        this.outputTermination = outputTermination;
        
        this.driverCommandEchoMatcherFactories = driverCommandEchoMatcherFactories;
        
        this.driverSpecCommandEchoFormattingHook = driverSpecCommandEchoFormattingHook;
    }

    /**
     * Constructor allows for injecting custom pagination implementations, a preferred pagination and line ending normalization setting
     *
     */
    public CliOutputCollectorImpl(final DeviceCommandLine deviceCli, final int perPageTimeoutMs, final int nonPagedTimeoutMs, final int paginationSecurityLimit,
            final boolean requiredPromptValidation, final int promptValidationTime, final AbstractPromptRegexBuilder prb, final Set<CliPagination> allPagination,
            final Set<CliOutputTermination> outputTermination, final Set<AbstractCommandEchoMatcherFactory> driverCommandEchoMatcherFactories,
            final DeviceFamilySpecification.DriverSpecCommandEchoFormattingHook driverSpecCommandEchoFormattingHook, final Set<CliPagination> preferredPagination, final boolean normalizeLineEndings) {
        
        this.deviceCli = deviceCli;
        this.perPageTimeoutMs = perPageTimeoutMs;
        this.nonPagedTimeoutMs = nonPagedTimeoutMs;

        this.paginationSecurityLimit = paginationSecurityLimit;
        this.requiredPromptValidation = requiredPromptValidation;
        this.promptValidationTime = promptValidationTime;
        
        this.prb = prb;
        
        this.allPagination = allPagination;
        this.outputTermination = outputTermination;
        
        this.driverCommandEchoMatcherFactories = driverCommandEchoMatcherFactories;
        
        this.driverSpecCommandEchoFormattingHook = driverSpecCommandEchoFormattingHook;
        
        this.preferredPagination = preferredPagination;
        this.normalizeLineEndings = normalizeLineEndings;
    }
}
