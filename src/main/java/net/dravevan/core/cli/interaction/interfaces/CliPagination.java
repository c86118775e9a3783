package net.dravevan.core.cli.interaction.interfaces;

import java.util.regex.Pattern;

/**
 * A pager prompt interrupting a command's output.
 */
public interface CliPagination {

    Pattern getRegex();

    /**
     * @param submissionSequence line ending of the connection
     * @return what is sent for the next page
     */
    String sendToContinue(String submissionSequence);

    /**
     * @return whether a match counts only when no more data follows it
     */
    boolean requiresValidation();

    /**
     * Of several matching paginations, the highest priority wins.
     */
    int getPaginationPriority();
}
