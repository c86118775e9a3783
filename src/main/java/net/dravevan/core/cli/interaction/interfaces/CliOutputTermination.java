package net.dravevan.core.cli.interaction.interfaces;

import java.util.regex.Pattern;

/**
 * A sign that a long output has ended.
 */
public interface CliOutputTermination {

    Pattern getRegex();

    /**
     * @return what is sent to leave the output, null for nothing
     */
    String sendToContinue();

    /**
     * @return whether the prompt follows, so output is collected up to it
     */
    boolean continuesToPrompt();

    String getSpecificationName();
}
