package net.dravevan.core.cli.login;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.patterns.CtrlPlusCharPatternBuilder;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.login.data.CliLoginDataCollector;
import net.dravevan.core.cli.login.states.PatternState;
import net.dravevan.core.cli.login.states.State;
import net.dravevan.core.cli.login.states.States;
import net.dravevan.core.cli.login.states.UnknownDataReceivedState;
import net.dravevan.core.cli.login.states.UsernameRequiredState;
import net.dravevan.core.cli.login.validators.LogMessageValidator;
import net.dravevan.core.cli.menu.MenuRegistry;
import net.dravevan.core.cli.menu.registry.AbstractMenuDefinition;
import net.dravevan.core.cli.prompts.AbstractPromptDefinition;
import net.dravevan.core.cli.prompts.registries.BasePromptRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.sf.expectit.ExpectIOException;
import net.sf.expectit.matcher.Matchers;

/**
 * Walks a session from its connection to the first prompt or menu, answering what the device asks
 * on the way (username, password, banners to confirm, keys to press) through the login states.
 */
public final class CliLoginStateMachine {

    private static final Logger log = LoggerFactory.getLogger(CliLoginStateMachine.class);

    /**
     * Quiet time after which data no state recognises is answered as unknown data.
     */
    private static final long UNKNOWN_DATA_DELAY_MS = 1500;
    private static final long READ_INTERVAL_MS = 100;
    /**
     * Quiet time after a prompt-like end of the data before it counts as the prompt: a line such
     * as "% Authentication failed" starts with one.
     */
    private static final long PROMPT_QUIET_MS = 500;
    private static final int GENERIC_STEP_LIMIT = 3;

    private static final List<States> ALL_STATES = Arrays.asList(States.values());

    private static final Map<States, State> STATES = buildStates();

    private CliLoginStateMachine() {
    }

    /**
     * @param timeoutMs time the device may stay silent
     * @return what the device sent up to and including its prompt or menu
     * @throws CliAuthenticationException when the credential is refused
     * @throws ExpectIOException          when the device stays silent past the timeout
     */
    public static String login(CliLoginDataCollector collector, long timeoutMs) throws IOException {
        final StringBuilder allData = new StringBuilder();
        final Map<States, Integer> executions = new EnumMap<>(States.class);
        String pending = "";
        List<States> following = ALL_STATES;
        long lastDataAt = Instant.now().toEpochMilli();

        while (true) {
            final String chunk = read(collector);
            final long now = Instant.now().toEpochMilli();
            if (chunk != null) {
                pending += chunk;
                allData.append(chunk);
                lastDataAt = now;
            } else if (now - lastDataAt > timeoutMs) {
                throw new ExpectIOException("Timed out waiting for login data (timeout: " + timeoutMs + " ms)", pending);
            }

            final String analysed = CliOutputFormatter.stripVt100Characters(pending);
            State matched = detect(following, analysed);
            if (matched == null) {
                if (!pending.isEmpty() && now - lastDataAt > UNKNOWN_DATA_DELAY_MS && following.contains(States.UNKNOWN_DATA_RECEIVED)) {
                    matched = STATES.get(States.UNKNOWN_DATA_RECEIVED);
                } else {
                    continue;
                }
            }

            if (matched.stateValidator() != null
                    && !matched.stateValidator().validateState(collector, matched, analysed, allData.toString())) {
                continue;
            }

            final int count = executions.merge(matched.state(), 1, Integer::sum);
            if (count > matched.stepExecutionLimit()) {
                final States onLimit = matched.onStepExecutionLimit();
                log.debug("Login state '{}' repeated past its limit, next '{}'", matched.state(), onLimit);
                if (onLimit == null) {
                    throw new CliAuthenticationException("Login did not get past " + matched.state());
                }
                matched = STATES.get(onLimit);
            }

            log.trace("Login state '{}' detected", matched.state());
            switch (matched.state()) {
                case AUTH_FAILED:
                case INVALID_LOGIN_DETECTED:
                    throw new CliAuthenticationException("Authentication failed (" + matched.state() + ")");
                case PROMPT_DETECTED:
                case MENU_DETECTED:
                    return allData.toString();
                default:
                    matched.stateResolver().resolve(collector, analysed);
                    pending = "";
                    following = matched.followingStates();
            }
        }
    }

    private static String read(CliLoginDataCollector collector) throws IOException {
        try {
            return collector.getCli().withTimeout(READ_INTERVAL_MS, TimeUnit.MILLISECONDS).expect(Matchers.anyString()).group();
        } catch (ExpectIOException e) {
            return null;
        }
    }

    private static State detect(List<States> following, String data) {
        for (States candidate : following) {
            final State state = STATES.get(candidate);
            if (state == null || candidate == States.UNKNOWN_DATA_RECEIVED) {
                continue;
            }
            for (Pattern pattern : state.stateDetectionRegex()) {
                if (pattern.matcher(data).find()) {
                    return state;
                }
            }
        }
        return null;
    }

    private static Map<States, State> buildStates() {
        final Map<States, State> states = new EnumMap<>(States.class);
        states.put(States.UNKNOWN_DATA_RECEIVED, new UnknownDataReceivedState());
        states.put(States.USERNAME_REQUIRED, new UsernameRequiredState());

        states.put(States.AUTH_FAILED, generic(States.AUTH_FAILED).build());
        states.put(States.INVALID_LOGIN_DETECTED, generic(States.INVALID_LOGIN_DETECTED)
                .stateDetectionRegex(CliConstants.INVALID_LOGIN_REGEX).build());
        states.put(States.PASSWORD_REQUIRED, generic(States.PASSWORD_REQUIRED)
                .stateDetectionRegex(CliConstants.PASSWORD_PROMPT_REGEX)
                .stateResolver((collector, data) -> collector.getCli().sendLine(collector.getPassword() == null ? "" : collector.getPassword()))
                .stepExecutionLimit(1)
                .onStepExecutionLimit(States.AUTH_FAILED)
                .build());

        final List<Pattern> promptPatterns = new ArrayList<>();
        for (AbstractPromptDefinition prompt : BasePromptRegistry.getInstance().getPrompts()) {
            promptPatterns.add(Pattern.compile("(?:" + prompt.getPromptRegex() + ")$"));
        }
        states.put(States.PROMPT_DETECTED, generic(States.PROMPT_DETECTED).stateDetectionRegex(promptPatterns)
                .stateValidator((collector, state, data, allData) -> !collector.anyNewDataReceived(PROMPT_QUIET_MS))
                .build());

        final List<Pattern> menuPatterns = new ArrayList<>();
        for (AbstractMenuDefinition menu : MenuRegistry.getInstance().getMenuDefinitions()) {
            menuPatterns.add(menu.getMenuPattern());
        }
        states.put(States.MENU_DETECTED, generic(States.MENU_DETECTED).stateDetectionRegex(menuPatterns).build());

        states.put(States.ACCEPT_COMPLEX_STATEMENT, generic(States.ACCEPT_COMPLEX_STATEMENT)
                .stateDetectionRegex(CliConstants.ACCEPT_COMPLEX_STATEMENT_REGEX).stateResolver(sendLine("y")).build());
        states.put(States.ACCEPT_SIMPLE_STATEMENT, generic(States.ACCEPT_SIMPLE_STATEMENT)
                .stateDetectionRegex(CliConstants.ACCEPT_SIMPLE_STATEMENT_REGEX).stateResolver(sendLine("y")).build());
        states.put(States.PASSWORD_CHANGE_QUERY, generic(States.PASSWORD_CHANGE_QUERY)
                .stateDetectionRegex(CliConstants.PASSWORD_CHANGE_REGEX).stateResolver(sendLine("n")).build());
        states.put(States.LICENSE_DISPLAY_QUERY, generic(States.LICENSE_DISPLAY_QUERY)
                .stateDetectionRegex(CliConstants.LICENSE_DISPLAY_REGEX).stateResolver(sendLine("n")).build());
        states.put(States.ANY_KEY_REQUIRED, generic(States.ANY_KEY_REQUIRED)
                .stateDetectionRegex(CliConstants.ANY_KEY_CONTINUE_REGEX).stateResolver(send(" ")).build());
        states.put(States.ENTER_REQUIRED, generic(States.ENTER_REQUIRED)
                .stateDetectionRegex(CliConstants.ENTER_CONTINUE_REGEX).stateResolver(sendLine("")).build());
        states.put(States.CHAR_REQUIRED, generic(States.CHAR_REQUIRED)
                .stateDetectionRegex(CliConstants.CHAR_CONTINUE_REGEX)
                .stateResolver((collector, data) -> collector.getCli().send(group(CliConstants.CHAR_CONTINUE_REGEX, data)))
                .build());
        final Pattern ctrlPlusCharWithBanner = CtrlPlusCharPatternBuilder.builder().addDollar(false).build().getPattern();
        states.put(States.CTRL_PLUS_CHAR_REQUIRED, generic(States.CTRL_PLUS_CHAR_REQUIRED)
                .stateDetectionRegex(CliConstants.CTRL_PLUS_CHAR_CONTINUE_REGEX)
                .stateResolver((collector, data) -> collector.getCli().send(ctrlPlus(group(CliConstants.CTRL_PLUS_CHAR_CONTINUE_REGEX, data))))
                .build());
        states.put(States.CTRL_PLUS_CHAR_REQUIRED_WITH_BANNER, generic(States.CTRL_PLUS_CHAR_REQUIRED_WITH_BANNER)
                .stateDetectionRegex(ctrlPlusCharWithBanner)
                .stateResolver((collector, data) -> collector.getCli().send(ctrlPlus(group(ctrlPlusCharWithBanner, data))))
                .build());
        states.put(States.CISCO_MENU, generic(States.CISCO_MENU)
                .stateDetectionRegex(CliConstants.CISCO_MENU_REGEX)
                .stateResolver((collector, data) -> collector.getCli().sendLine(group(CliConstants.CISCO_MENU_REGEX, data)))
                .build());
        states.put(States.MIKROTIK_WIZARD, generic(States.MIKROTIK_WIZARD)
                .stateDetectionRegex(CliConstants.MIKROTIK_WIZARD_REGEX).stateResolver(send(" ")).build());
        states.put(States.MIKROTIK_PASSWORD_CHANGE, generic(States.MIKROTIK_PASSWORD_CHANGE)
                .stateDetectionRegex(CliConstants.MIKROTIK_PASSWORD_CHANGE).stateResolver(send(CliConstants.DEFAULT_CANCEL_SEQUENCE)).build());
        states.put(States.MIKROTIK_VT100_TERMINAL_SETUP, generic(States.MIKROTIK_VT100_TERMINAL_SETUP)
                .stateDetectionRegex(CliConstants.MIKROTIK_VT100_TERMINAL_SETUP_REGEX)
                .stateResolver((collector, data) -> {
                    final Matcher matcher = CliConstants.MIKROTIK_VT100_TERMINAL_SETUP_REGEX.matcher(data);
                    // identify as a VT100 terminal, or report the cursor at the last line
                    collector.getCli().send(matcher.find() && matcher.group(1) != null ? "\u001b[?1;0c" : "\u001b[24;80R");
                })
                .build());
        states.put(States.LOG_MESSAGE_DETECTED, generic(States.LOG_MESSAGE_DETECTED)
                .stateDetectionRegex(CliConstants.CISCO_LOG_MESSAGE_VAR_1_REGEX)
                .stateDetectionRegex(CliConstants.CISCO_LOG_MESSAGE_VAR_2_REGEX)
                .stateDetectionRegex(CliConstants.IBM_LOG_MESSAGE_VAR_1_REGEX)
                .stateDetectionRegex(CliConstants.CISCO_SMB_LOG_MESSAGE_REGEX)
                .stateValidator(new LogMessageValidator())
                .stateResolver(sendLine(""))
                .build());
        return states;
    }

    private static PatternState.PatternStateBuilder generic(States state) {
        return PatternState.builder()
                .state(state)
                .followingStates(ALL_STATES)
                .stepExecutionLimit(GENERIC_STEP_LIMIT);
    }

    private static net.dravevan.core.cli.login.resolvers.StateResolver sendLine(String line) {
        return (collector, data) -> collector.getCli().sendLine(line);
    }

    private static net.dravevan.core.cli.login.resolvers.StateResolver send(String text) {
        return (collector, data) -> collector.getCli().send(text);
    }

    private static String group(Pattern pattern, String data) {
        final Matcher matcher = pattern.matcher(data);
        return matcher.find() && matcher.group(1) != null ? matcher.group(1) : "";
    }

    /**
     * @return the control character of a letter, Ctrl+C for "c"
     */
    private static String ctrlPlus(String letter) {
        if (letter.isEmpty()) {
            return "";
        }
        return String.valueOf((char) (Character.toUpperCase(letter.charAt(0)) - 'A' + 1));
    }
}
