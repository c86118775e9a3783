package net.dravevan.business.diff2.generator;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Whole diff generation depends on the context.
 * {@link DiffGenerator} implementation shall use the provided context to generate the {@link Diff}
 * <p>
 * Context shall hold a few properties (shall be configurable by the particular implementation).
 * Some of the properties can be functions so that the client can hook its own logic
 * in cases where something else than the default logic delivered by the specific implementation is needed.
 */
public interface DiffContext {

    /**
     * Get {@link SplitWordsFunction} to split provided text (line)
     *
     * @return {@link SplitWordsFunction}
     */
    SplitWordsFunction getSplitByWordFunction();

    /**
     * Get {@link Function} that is added around a removed word
     * in case of inline detection of additional changes in words.
     * This is however only actived when flag 'showInlineDiffs' is set
     *
     * @return {@link Function}
     */
    Function<Boolean, String> getRemoveTagFunction();

    /**
     * Get {@link Function} that is added around an added word
     * in case of inline detection changes in words.
     * This is however only actived when flag 'showInlineDiffs' is set
     *
     * @return {@link Function}
     */
    Function<Boolean, String> getAddTagFunction();

    /**
     * Get regex {@link Pattern} for data (additional) post-processing that removes the whitespaces between
     * removal tags.
     *
     * @return remove tag whitespace remover {@link Pattern} when matched and replaced with ""
     */
    Pattern getRemoveTagWhitespacePattern();

    /**
     * Get regex {@link Pattern} for data (additional) post-processing that removes the whitespaces between
     * add and removal tags (see {@link Pattern} in {@link DefaultDiffContext})
     *
     * @return add tag whitespace remover {@link Pattern}
     */
    Pattern getAddTagWhitespacePattern();

    /**
     * Get {@link Function} that is used to normalize (for example, just trimming)
     * individual lines when the whole text was changed.
     *
     * @return {@link Function}
     */
    Function<String, String> getBeforeDiffLineNormalizeFunction();

    /**
     * Get {@link Function} that is used to normalize (for example, just trimming)
     * individual lines after the computation of diff.
     *
     * @return {@link Function}
     */
    Function<String, String> getAfterDiffLineNormalizeFunction();

    /**
     * Get expression {@link Pattern} which shall be used to detect line endings
     *
     * @return {@link Pattern} which denote line ending
     */
    Pattern getLineEndingRegex();

    /**
     * Get expression {@link Pattern} which shall be used to detect additional changes inside words
     * This is however only actived when flag 'showInlineDiffs' is set
     *
     * @return {@link Pattern} which denote word ending
     */
    Pattern getSplitterByWord();

    /**
     * Get number of context lines around changes (change blocks)
     *
     * @return number of context lines around changes, otherwise "complete diff"
     */
    int getContextSize();

    /**
     * Build complete context.
     *
     * @return true if complete context should be built
     */
    boolean isBuildCompleteContext();

    /**
     * Flag whether to ignore line with no characters (empty lines).
     * This should hide empty line changes when generating the diff rows.
     *
     * @return true if empty lines should be ignored
     */
    boolean isIgnoreEmptyLines();

    /**
     * Flag to display adding/removing a line (consecutive lines - blocks),
     * not by the REMOVED - UNCHANGED - ADDED triple
     *
     * @return true if change lines should be grouped
     */
    boolean isChangeLinesByBlock();
}
