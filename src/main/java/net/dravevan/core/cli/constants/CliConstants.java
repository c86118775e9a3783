/*
 * Holds shared constants for reading and driving a network device CLI session. Most are compiled
 * regular expressions that classify text: login and password prompts, yes/no confirmations,
 * continue prompts, error messages, terminal escape sequences and device log lines. Several
 * patterns are built by appending the text of CONFIRM_YES_NO_REGEX, whose single wrapping
 * non-capturing group leaves their group numbering unchanged. The string constants are what gets
 * sent: the cancel sequences, one submission sequence per protocol and a space for paging.
 */
package net.dravevan.core.cli.constants;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.patterns.CtrlPlusCharPatternBuilder;

/**
 * Common pre-defined constants for the network CLI.
 */
public final class CliConstants {
    
    public static final int TELNET_MINIMAL_DATA_THRESHOLD = 5;

    /**
     * The private constructor keeps this static-only holder from being instantiated outside the
     * class.
     */
    private CliConstants() {}

    /**
     * Default cancel sequence (Ctrl+C).
     */
    public static final String DEFAULT_CANCEL_SEQUENCE = VT100Constants.CTRL_C.getStringValue();
    public static final String SECONDARY_CANCEL_SEQUENCE = "q";

    public static final int SSH_DETECTION_TIMEOUT = 10000;

    /**
     * Regular expression pattern denoting the <b>(y/n)</b> confirmation regular expression.
     * <p>
     * Additional modifiers to this expression should always be in the non-capturing form {@code (?:...)}.
     */
    public static final Pattern CONFIRM_YES_NO_REGEX = Pattern.compile(
            "(?i)(?:.+?[\\[\\(] ?y\\/n ?[\\]\\)].{0,15}$|"
                    + ".+?[\\[\\(] ?yes\\/no ?[\\]\\)].{0,15}$|"
                    + ".+?[\\[\\(] ?confirm ?[\\]\\)].{0,15}$)");

    /**
     * Common regular expression denoting the username prompt.
     */
    public static final Pattern USERNAME_PROMPT_REGEX = Pattern.compile(
            "(?i)login: ?$|"
                    + "login as: ?$|"
                    + "login name: ?$|"
                    + "please login: ?$|"
                    + "user ?: ?$|"
                    + "user.?name ?: ?$|"
                    + "user.?local: ?$|"
                    + "local.?user: ?$|"
                    + "(?i)USER[ \\-_]?ID: ?(?-i)$");

    /**
     * Common regular expression denoting the password prompt.
     */
    public static final Pattern PASSWORD_PROMPT_REGEX = Pattern.compile(
            "(?i)password ?(?:\\(.+\\))? ?: ?$|"
                    + "password for .{0,32}: ?$");

    /**
     * Common regular expression denoting the password change confirmation regular expression.
     */
    public static final Pattern PASSWORD_CHANGE_REGEX = Pattern.compile(
            "(?i)(?:password.+change|change.+password|want to change it).*?" + CONFIRM_YES_NO_REGEX.pattern());

    /**
     * Joins a verb, a license word and the full confirmation text. Because that text sits inside
     * one non-capturing group, all three y/n, yes/no and confirm forms must follow the prefix.
     * Example: "Do you want to see the license? [y/n]" matches via see, license, "? " and "[y/n]"
     * at the end.
     */
    public static final Pattern LICENSE_DISPLAY_REGEX = Pattern.compile(
            "(?i)(?:see|show|display).+(?:license|EULA).*?" + CONFIRM_YES_NO_REGEX.pattern());

    public static final Pattern ACCEPT_COMPLEX_STATEMENT_REGEX = Pattern.compile(
            "(?i)(?:accept|acknowledge|agree)" + ".+?(?:statement|fact|information|announcement)"
                    + CONFIRM_YES_NO_REGEX.pattern());

    /**
     * The keyword must be followed directly by a space and a parenthesised y/n, then at most five
     * dots, colons or blanks. So "Agree (y/n)? " matches, but "Agree [y/n]" does not.
     */
    public static final Pattern ACCEPT_SIMPLE_STATEMENT_REGEX = Pattern.compile(
            "(?i)(?:accept|acknowledge|agree) \\( ?y\\/n ?\\)\\??[.:\\h]{0,5}$");

    public static final Pattern ANY_KEY_CONTINUE_REGEX = Pattern.compile("(?i)(?:press )?any key to continue ?[:\\*!]?\\.* *$");

    public static final Pattern ENTER_CONTINUE_REGEX = Pattern.compile("(?i)(?:press )?.?enter.? to continue ?[:\\*!]?\\.* *(?:\\r\\n|\\n|\\r)? ?$");

    /**
     * Group 1 captures the key to press. In "Press q to continue" the optional prefix takes "Press
     * ", the word boundaries isolate q, and group 1 is q.
     */
    public static final Pattern CHAR_CONTINUE_REGEX = Pattern.compile("(?i)(?:press )?\\b.?([a-zA-Z]).?\\b ?.{0,16} ?to (?:continue|accept).*$");

    public static final Pattern CTRL_PLUS_CHAR_CONTINUE_REGEX = CtrlPlusCharPatternBuilder.builder().addDollar(true).build().getPattern();

    /**
     * No alternative is anchored, so phrases such as try again or access denied match anywhere in
     * the searched text.
     */
    public static final Pattern INVALID_LOGIN_REGEX = Pattern.compile(
            "(?i)access denied|try again|"
                    + "(?:incorrect|invalid|wrong) (?:login|user|username|password)|"
                    + "(?:login|user|username|password) (?:incorrect|invalid)|"
                    + "(?:login|auth|authentication) failed|"
                    + "login timed? ?-?out|"
                    + "(?:username|password|auth|authentication).+error");

    /**
     * A single space, returned by both the pagination and the output-termination enums as the
     * keystroke to send.
     */
    public static final String NEXT_PAGE_COMMAND = " ";

    /**
     * The (?m)^(?-m) sequence turns multiline on only for that caret, so failure: must begin a
     * line while the rest keeps single-line meaning.
     */
    public static final Pattern INVALID_COMMAND_REGEX = Pattern.compile(
            "(?i)(?:wrong|invalid|incomplete|incorrect|bad|ambiguous|unrecogni[zs]ed|unsupported|unknown|no matching) (?:show|push|get|put|set|display)? "
                    + "?(?:keyword|command|input|usage|action|entry)|"
                    + "(?:not enough|invalid|bad) (?:parameters?|arguments?)|"
                    + "command (?:unknown|failed)|"
                    + "command.+(?:missing|not found|not recognized|not supported|not available)|"
                    + "parsing error|"
                    + "command parser? error|"
                    + "(?:failed|not possible).+(?:check|try) again|"
                    + "expected end of command|"
                    + "sh: .+: not found|"
                    + "(?m)^(?-m)failure:.+|"
                    + "\\^ ?(?:keyword|command|input) mis[- ]?match|"
                    + "syntax error.*|"
                    + "invalid syntax");

    public static final Pattern PERMISSION_DENIED_REGEX = Pattern.compile(
            "(?i)(?:permission|access) (?:denied|refused|forbidden)|"
                    + "(?:don't|doesn't|do not|does not) have (?:permission|access|authorization)|"
                    + "(?:bad|invalid|incorrect) (?:secrets?|password)|"
                    + "authorization (?:failed|failure|denied|refused)");

    /**
     * Each alternative uses the same caret trick to match a last line made only of brace or
     * backslash characters followed by dots, a lone >, or +>.
     */
    public static final Pattern LINE_OVERFLOW_REGEX = Pattern.compile("(?m)^(?-m)\"?(?:[\\{\\\\]|\\{\\\\)+\\.+ *$|(?m)^(?-m)> *$|(?m)^(?-m)\\+> *$");

    /**
     * Generic common TELNET command submission sequence used to send commands to the device.
     */
    public static final String TELNET_COMMAND_SUBMISSION_SEQUENCE = "\r\n";
    /**
     * Generic common SSH command submission sequence used to send commands to the device.
     */
    public static final String SSH_COMMAND_SUBMISSION_SEQUENCE = "\r";

    public static final String SENSITIVE_DATA_REPLACE_STRING = "-REDACTED-";

    /**
     * The negative lookahead leaves ESC[6n, the cursor position request, unmatched here, so the
     * terminal-setup pattern below can still find it.
     */
    public static final Pattern VT100_CONTROL_CHARACTER =
            Pattern.compile("\\e\\[(?!6n)(?:\\??\\d+;)*(?:\\d+)?[ABcCDGHJKLMfmnrR]|\\e\\[\\?\\d*[hlm]|\\e[78EDHM=>]|\\e\\](?:0|83);");

    /**
     * Unlike the pattern above, this one also matches ESC[6n, ESC Z and CSI E. It does not match
     * CSI sequences ending in c or R, or a ? inside the parameters.
     */
    public static final Pattern VT100_CONTROL_CHARACTER_FORMATTING =
            Pattern.compile("\\e\\[(?:\\d+;)*(?:\\d+)?[ABCDEGHJKLMfmnr]|\\e\\[\\?\\d*[hlm]|\\e[78EDHMZ=>]|\\e\\](?:0|83);");

    /**
     * Matches C0 control characters except tab, line feed and carriage return. ESC (0x1B) is
     * included, so removing these before applying the VT100 patterns would leave bare bracket
     * fragments.
     */
    public static final Pattern NON_PRINTABLE_CHARACTER = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]");

    public static final Pattern BELL_ENDING_REGEX = Pattern.compile("\\x07\\h*$");

    public static final Pattern CONFIGURE_MODE_OPTIONS_REGEX = Pattern.compile("(?im)^Configuring .+?terminal.+?network.+?\\[terminal][?:]{0,2}\\h*$");

    /**
     * DOTALL is on and multiline is dropped after the first caret, so the lazy pieces span one
     * multi-line banner. The banner must end with its key-to-continue sentence, an optional
     * disconnect note and at most two line breaks.
     */
    public static final Pattern MIKROTIK_WIZARD_REGEX = Pattern.compile(
            "(?ims)^(?-m)You can type \"v\" to.+?exact commands.+?add.+?remove.+?default configuration.+\\/system default-configuration print' command"
                    + "\\..+?To remove.+?default configuration.+?\"r\".+?hit any.+?key to continue\\.(?:(?:\\r\\n|\\r|\\n)?"
                    + "If.+?connect.+IP.+?you.+?you.+?disconnecte?d?\\.?)?(?:\\r\\n|\\r|\\n){0,2}$");

    public static final Pattern MIKROTIK_PASSWORD_CHANGE = Pattern.compile("(?im)^\\h{0,3}new ?password>\\h{0,3}$");

    /**
     * Group 1 captures the character of the exit, quit or return menu item. (?s) then lets the
     * text cross lines to a final colon at the end of input. Example: " x  Exit
     * menu\n...\nSelection: " gives x.
     */
    public static final Pattern CISCO_MENU_REGEX = Pattern.compile("(?im)^\\h*(\\w)\\h*(?:Exit|Quit|Return from)[\\-\\h]menu\\h*$(?s).+?:\\h?(?-m)$");

    /**
     * Group 1 is set for ESC Z and group 2 for ESC[6n, which tells the caller which query arrived.
     */
    public static final Pattern MIKROTIK_VT100_TERMINAL_SETUP_REGEX = Pattern.compile("(?:(\\eZ)|(\\e\\[6n))");

    public static final Pattern CISCO_LOG_MESSAGE_VAR_1_REGEX = Pattern.compile(
            "\\d{2,4}[:-]\\d{2}[:-]\\d{2,4}"
                    + "(?:[.:-]\\d+)?:\\h%\\w+(?:-\\w+)?(?:-\\w+)?:\\h.{1,128}$");

    /**
     * A month-name timestamp with an optional UTC or GMT zone, then a %word tag with up to two
     * hyphenated parts, a colon and up to 128 message characters.
     */
    public static final Pattern CISCO_LOG_MESSAGE_VAR_2_REGEX = Pattern.compile(
            "(?i)\\*?(?:Jan|Feb|Marc?h?|Apri?l?|May|June?|July?|Aug|Sept?|Oct|Nov|Dec)"
                    + "\\h{1,2}\\d+\\h{1,2}" + "\\d{2,4}"
                    + "[:\\- ]\\d{1,2}[:-]\\d{1,2}(?:[:-]\\d{1,2})?(?:[.:-]\\d+)?(?:.{0,16}?(?:UTC|GMT).{0,16}?)?"
                    + ":\\h%\\w+(?:-\\w+)?(?:-\\w+)?:\\h.{1,128}$");

    public static final Pattern IBM_LOG_MESSAGE_VAR_1_REGEX = Pattern.compile(
            "(?i)\\*?(?:Jan|Feb|Marc?h?|Apri?l?|May|June?|July?|Aug|Sept?|Oct|Nov|Dec)"
                    + "\\h{1,2}\\d+\\h{1,2}"
                    + "\\d{2,4}[:\\- ]\\d{1,2}[:-]\\d{1,2}(?:[:-]\\d{1,2})?"
                    + "(?:[.:-]\\d+)?\\h.{1,64}?\\h.{1,16}?\\h{1,2}.{1,16}:\\h"
                    + ".{1,128}$");

    /**
     * A day-month-year date with dot, underscore or hyphen separators, then the time and the same
     * % tag form.
     */
    public static final Pattern CISCO_SMB_LOG_MESSAGE_REGEX = Pattern.compile(
            "(?i)\\d{1,2}[._-](?:Jan|Feb|Marc?h?|Apri?l?|May|June?|July?|Aug|Sept?|Oct|Nov|Dec)[._-]"
                    + "\\d{2,4}\\h{1,2}\\d{1,2}" + "[:-]\\d{1,2}[:-]\\d{1,2}"
                    + "\\h%\\w+(?:-\\w+)?(?:-\\w+)?:\\h.{1,128}$");

}
