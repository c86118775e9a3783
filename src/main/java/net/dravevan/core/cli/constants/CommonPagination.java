/*
 * Lists pager prompts that interrupt a long device response, one compiled case-insensitive pattern
 * per constant. Whichever constant matches, the caller gets the same answers: send a single space
 * for the next page, no validation, and pagination priority 30. Most patterns end at $, so they
 * only match a prompt that closes the received text.
 */
package net.dravevan.core.cli.constants;

import java.util.regex.Pattern;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.dravevan.core.cli.interaction.interfaces.CliPagination;

/**
 * Pre-defined common pagination <i>prompts</i> interrupting the regular network CLI response.
 */
@Getter
@RequiredArgsConstructor
public enum CommonPagination implements CliPagination {
    /**
     * Example: "--More--" matches, with the dashes taken by -+ and the optional parentheses and
     * blanks left empty.
     */
    BASIC_MORE_VARIANT_1(Pattern.compile("(?i)[<#]?-+ ?\\(? ?.{0,20}(?:more|next).{0,20} ?\\)? ?-+[>#]? {0,5}$")),
    /**
     * Example: "-- More -- (1 of 5)" matches, with the bracketed page counter required after the
     * closing dashes.
     */
    BASIC_MORE_VARIANT_2(Pattern.compile("(?i)-+ ?\\(? ?(?:more|next) ?\\)? ?-+ ?\\(\\d+.{1,20}of.{1,20}\\d.*\\) {0,5}$")),
    BASIC_MORE_VARIANT_3(Pattern.compile("(?i)-+ ?More ?-+ ?\\(byte ?\\d+?\\) {0,5}$")),

    MORE_QUIT_CONTINUE(Pattern.compile("(?i)-+ ?More ?\\(.+?quit.+?continue\\)-+ {0,5}$")),
    MORE_PRESS_BREAK(Pattern.compile("(?i)-+ ?More.+?Press.+?break.+?-+? {0,5}$")),
    MORE_QUIT(Pattern.compile("(?i)more.+\\(?q(?: [=\\-:] )?\\)?q?uit\\)? ?:? ?$")),
    MORE_CONTINUE_QUIT(Pattern.compile("(?i)more.+?continue.+?quit.*$")),
    CONTINUE_QUIT(Pattern.compile("(?i)continue.+(?:quit|exit) ?:? ?$")),
    PAGE_CONTINUE_QUIT(Pattern.compile("(?i)page.+continue.+(?:quit|exit).*$")),
    PAGE_LINE_QUIT(Pattern.compile("(?i)(:?page|screen).+line.+(?:quit|exit).*$")),
    MORE_QUIT_LINE(Pattern.compile("(?i)more.+(?:quit|exit).+line.+$")),
    MORE_LINE_QUIT(Pattern.compile("(?i)more.+line.+(?:quit|exit).+$")),
    QUIT_PAGE_ALL(Pattern.compile("(?i)(?:quit|exit).+page.+all.*$")),
    ANY_KEY_TO_CONTINUE(Pattern.compile("(?i)<* ?press any key to continue.*$")),
    TO_QUIT_TO_CONTINUE(Pattern.compile("(?i)to (?:quit|exit).+to continue.*$")),
    MORE_QUIT_ABORT(Pattern.compile("(?i)more.+\\(?q\\)?uit.+abort.*$")),
    PRESS_CONTINUE_ABORT(Pattern.compile("(?i)(?:press|enter).+continue.+(?:abort|stop).*$")),
    PRESS_CONTINUE_LINE(Pattern.compile("(?i)(?:press|enter).+continue.+(?:step|line).*$")),
    CONTINUE_ABORT(Pattern.compile("(?i).*<.{1,10}?>.+continue.+<.{1,10}?>.+abort.*$")),
    LINE_WITH_NUMBER(Pattern.compile("(?i)lines? \\d+-\\d+(?:\\/\\d+)? ?:? ?$")),
    QUIT_DUMP_DOWN(Pattern.compile("(?i)-+.+quit.+(?:dump.+)?down.*$")),
    LINE_QUIT_PAGE(Pattern.compile("(?i)line.+quit.+page.*$")),
    MORE_QUIT_SEARCH_REPEAT(Pattern.compile("(?i)more.+quit.+search.+repeat.*$")),
    /**
     * Example: "--(more 45%)--" matches, with one to three digits of percentage and up to five
     * dashes on each side.
     */
    LESS_MORE_PERCENTAGE(Pattern.compile("(?i)-{1,5}\\(?(?:less|more) \\d{1,3}%\\)?-{1,5}$")),
    /**
     * The multiline caret trick anchors only the start of a line. Up to two trailing line breaks
     * are allowed instead of an end anchor.
     */
    CTRLC_OR_ANY_KEY(Pattern.compile("(?im)^(?-m)Press Ctrl-C to exit or any key to continue!?(?:\\r\\n|\\n|\\r){0,2}")),
    NEXT_PAGE_CANCEL(Pattern.compile("(?i)enter.+next page.+q.+to cancel the command.*$")),
    /**
     * The trailing (?m)$ also accepts the position just before a line break, not only the end of
     * input.
     */
    HIT_ANY_KEY(Pattern.compile("(?i)< ?Hit any key ?> *?(?m)$"));

    private final Pattern regex;

    @Override
    public String sendToContinue(final String submissionSequence) {
        return CliConstants.NEXT_PAGE_COMMAND;
    }

    @Override
    public boolean requiresValidation() {
        return false;
    }

    @Override
    public int getPaginationPriority() {
        return 30;
    }
}
