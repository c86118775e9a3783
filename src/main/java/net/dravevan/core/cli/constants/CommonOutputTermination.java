/*
 * Enumerates markers shown when a paged response has finished, each constant holding one
 * case-insensitive pattern. Every constant answers the interface identically: send a single space
 * to continue, report that a prompt follows, and give the enum's simple class name.
 */
package net.dravevan.core.cli.constants;

import java.util.regex.Pattern;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.dravevan.core.cli.interaction.interfaces.CliOutputTermination;

/**
 * Commonly used termination signs (<i>prompt</i>), signaling that the long network response (<i>output</i>) has ended.
 */
@Getter
@RequiredArgsConstructor
public enum CommonOutputTermination implements CliOutputTermination {

    LINE_WITH_NUMBER_END(Pattern.compile("(?i)lines? \\d+-\\d+\\/\\d+:? ?(?:.{0,5}END.{0,5})? ?$")),
    GENERIC_END(Pattern.compile("(?i)\\h*\\(\\h?END\\h?\\)\\h*$"));

    private final Pattern regex;

    @Override
    public String sendToContinue() {
        return CliConstants.NEXT_PAGE_COMMAND;
    }

    @Override
    public boolean continuesToPrompt() {
        return true;
    }

    @Override
    public String getSpecificationName() {
        // No constant has its own body, so getClass is the enum itself and every constant returns
        // "CommonOutputTermination".
        return this.getClass().getSimpleName();
    }
}
