package net.dravevan._new.infrastructure.search;

import lombok.NonNull;

/**
 * Lines are numbered from 1. invertSearch flips the meaning of a match. An invalid regular
 * expression surfaces as SearchProcessorException. updateContextSize must be given the same text
 * the output was built from, because context lines are re-read from it by line number.
 */
public interface SearchProcessor {

    /**
     * Search for the term provided within the configuration provided.
     *
     * @param searchable to use for searching
     * @return true if the term is present within the configuration
     */
    boolean hasMatch(@NonNull Searchable searchable) throws SearchProcessorException;

    /**
     * Search the text provided; returns all lines formatted and with separate matches along with line numbers and the
     * size of the input text.
     * <p>
     * Return lines include lines with matches and lines surrounding the matching lines.
     *
     * @param searchable containing the configuration text and other searching parameters
     * @return a list of lines containing the whole text with matches and its context with line size of the input
     */
    @NonNull
    SearchOutput search(@NonNull Searchable searchable) throws SearchProcessorException;

    /**
     * Update match context (lines) on an existing search output. The same text used to perform the search that the
     * existing search output refers to must be provided as well.
     * <p>
     * The search output provided will NOT be updated, but new lines will be joined to the list of all lines up to the
     * input text line number count in all the right places.
     * <p>
     * Due to this behaviour, the search output provided has to contain <b>only</b> matched lines, otherwise, the created
     * output will be of poor quality.
     *
     * @return updated copy of the provided {@link SearchOutput}
     */
    @NonNull
    SearchOutput updateContextSize(@NonNull String text, @NonNull SearchOutput searchOutput, int contextSize);

}
