package net.dravevan.business.diff2.generator;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Default (sane) context
 *
 * @see DiffContext
 */
public class DefaultDiffContext implements DiffContext {

    /**
     * Splits on LF only. With CRLF text, each line keeps its trailing CR; the whitespace merge in
     * the generator trims it for comparison only.
     */
    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\\n");
    /**
     * Every delimiter matches a single character. DefaultSplitWordFunction keeps each match as its
     * own token, so "a.b c" becomes "a", ".", "b", " ", "c".
     */
    private static final Pattern SPLIT_WORDS_REGEX = Pattern.compile("\\n|[,.\\[\\](){}/\\\\*+\\-#=<>~ \\t]");

    private static final SplitWordsFunction SPLIT_WORDS_FUNCTION = new DefaultSplitWordFunction();
    private static final Function<Boolean, String> REMOVE_TAG_FUNCTION = f -> "";
    private static final Function<Boolean, String> ADD_TAG_FUNCTION = f -> "";
    private static final Function<String, String> BEFORE_DIFF_LINE_NORMALIZE_FUNCTION = s -> s;
    private static final Function<String, String> AFTER_DIFF_LINE_NORMALIZE_FUNCTION = s -> s;

    /**
     * Lines of context shown before and after each change block.
     */
    private static final int CONTEXT_SIZE = 2;
    private static final boolean IGNORE_EMPTY_LINES = true;
    private static final boolean CHANGE_LINES_BY_BLOCK = true;

    private final Pattern removeTagWhitespacePattern;
    private final Pattern addTagWhitespacePattern;

    private final SplitWordsFunction splitWordsFunction;
    private final Function<Boolean, String> removeTagFunction;
    private final Function<Boolean, String> addTagFunction;
    private final Function<String, String> beforeDiffLineNormalizeFunction;
    private final Function<String, String> afterDiffLineNormalizeFunction;
    private final Pattern lineEndingRegex;
    private final Pattern splitWordsRegex;
    private final Integer contextSize;
    private final Boolean ignoreEmptyLines;
    private final Boolean changeLinesByBlock;

    /**
     * Only the Builder calls this. Any argument may be null; null means "use the default", and the
     * getters resolve that on each call rather than here.
     */
    private DefaultDiffContext(SplitWordsFunction splitByWordFunction, Function<Boolean, String> removeTagFunction, Function<Boolean, String> addTagFunction, Function<String, String> beforeDiffLineNormalizeFunction, Function<String, String> afterDiffLineNormalizeFunction, Pattern lineEndingRegex, Pattern splitWordsRegex, Integer contextSize, Boolean ignoreEmptyLines, Boolean changeLinesByBlock) {
        this.splitWordsFunction = splitByWordFunction;
        this.removeTagFunction = removeTagFunction;
        this.addTagFunction = addTagFunction;
        this.beforeDiffLineNormalizeFunction = beforeDiffLineNormalizeFunction;
        this.afterDiffLineNormalizeFunction = afterDiffLineNormalizeFunction;
        this.lineEndingRegex = lineEndingRegex;
        this.splitWordsRegex = splitWordsRegex;
        this.contextSize = contextSize;
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.changeLinesByBlock = changeLinesByBlock;

        // Runs after all fields are assigned, because the getters read them and fall back to
        // defaults when null. The tag strings go into the regex unescaped, so any regex
        // metacharacters in them act as regex syntax.
        this.removeTagWhitespacePattern = Pattern.compile(this.getRemoveTagFunction().apply(true) + "\\s*" + this.getRemoveTagFunction().apply(false));
        this.addTagWhitespacePattern = Pattern.compile(this.getAddTagFunction().apply(true) + "\\s*" + this.getAddTagFunction().apply(false));
    }

    /**
     * Get split by word function. If no function provided by {@link Builder#splitWordsFunction(SplitWordsFunction)}
     * default function is returned;
     *
     * @return {@link SplitWordsFunction} instance
     */
    @Override
    public SplitWordsFunction getSplitByWordFunction() {
        return splitWordsFunction == null ? SPLIT_WORDS_FUNCTION : splitWordsFunction;
    }

    /**
     * Get remove tag function. If no function provided by {@link Builder#removeTagFunction(Function)}
     * default function is returned;
     *
     * @return {@link Function} instance
     */
    @Override
    public Function<Boolean, String> getRemoveTagFunction() {
        return removeTagFunction == null ? REMOVE_TAG_FUNCTION : removeTagFunction;
    }

    /**
     * Get add tag function. If no function provided by {@link Builder#addTagFunction(Function)}
     * default function is returned;
     *
     * @return {@link Function} instance
     */
    @Override
    public Function<Boolean, String> getAddTagFunction() {
        return addTagFunction == null ? ADD_TAG_FUNCTION : addTagFunction;
    }

    @Override
    public Pattern getRemoveTagWhitespacePattern() {
        return removeTagWhitespacePattern;
    }

    @Override
    public Pattern getAddTagWhitespacePattern() {
        return addTagWhitespacePattern;
    }

    /**
     * Get line normalization function. If no function was provided by {@link Builder#beforeDiffLineNormalizeFunction(Function)}
     * default function is returned;
     *
     * @return {@link Function} instance
     */
    @Override
    public Function<String, String> getBeforeDiffLineNormalizeFunction() {
        return beforeDiffLineNormalizeFunction == null ? BEFORE_DIFF_LINE_NORMALIZE_FUNCTION : beforeDiffLineNormalizeFunction;
    }

    /**
     * Get line normalization function. If no function was provided by {@link Builder#afterDiffLineNormalizeFunction(Function)}
     * default function is returned;
     *
     * @return {@link Function} instance
     */
    @Override
    public Function<String, String> getAfterDiffLineNormalizeFunction() {
        return afterDiffLineNormalizeFunction == null ? AFTER_DIFF_LINE_NORMALIZE_FUNCTION : afterDiffLineNormalizeFunction;
    }

    /**
     * Get line ending regex. If regex was not provided by {@link Builder#lineEndingRegex(Pattern)} default pattern is returned
     *
     * @return {@link Pattern} instance
     */
    @Override
    public Pattern getLineEndingRegex() {
        return lineEndingRegex == null ? LINE_ENDING_REGEX : lineEndingRegex;
    }

    /**
     * Get split word ending regex. If regex was not provided by {@link Builder#splitWordsRegex(Pattern)} default pattern is returned.
     *
     * @return {@link Pattern} instance
     */
    @Override
    public Pattern getSplitterByWord() {
        return splitWordsRegex == null ? SPLIT_WORDS_REGEX : splitWordsRegex;
    }

    /**
     * Get diff context size. Count of context lines before (and after) change.
     * If no value was provided by {@link Builder#contextSize(Integer)}, default value (2) is used.
     * If 0 or less, complete context is used (see {@link DefaultDiffContext#isBuildCompleteContext()}).
     *
     * @return context size
     */
    @Override
    public int getContextSize() {
        // Null gives 2. Zero or a negative value is returned unchanged and switches on complete
        // context.
        return contextSize == null ? CONTEXT_SIZE : contextSize;
    }

    /**
     * Build complete context. True when the context size is less than 1.
     *
     * @return Whether complete context should be used
     */
    @Override
    public boolean isBuildCompleteContext() {
        // Derived only from the context size, so there is no separate flag to keep in sync. For
        // example, 0 and -1 give true, and 1 gives false.
        return this.getContextSize() < 1;
    }

    /**
     * Flag whether to ignore line with no characters (empty lines).
     * If no value was provided by {@link Builder#ignoreEmptyLines(Boolean)}, default value (true) is used.
     *
     * @return whether empty lines should be ignored (not included in the diff)
     */
    @Override
    public boolean isIgnoreEmptyLines() {
        return ignoreEmptyLines == null ? IGNORE_EMPTY_LINES : ignoreEmptyLines;
    }

    /**
     * Group change lines by block.
     * If no value was provided by {@link Builder#changeLinesByBlock(Boolean)}, default value (true) is used.
     *
     * @return whether change lines should be treated as one line
     */
    @Override
    public boolean isChangeLinesByBlock() {
        return changeLinesByBlock == null ? CHANGE_LINES_BY_BLOCK : changeLinesByBlock;
    }

    /**
     * "Global" {@link DiffContext} builder.
     */
    public static class Builder {
        /**
         * Every field stays null until its setter is called. Passing null to a setter restores the
         * default.
         */
        private SplitWordsFunction splitWordsFunction;
        private Function<Boolean, String> removeTagFunction;
        private Function<Boolean, String> addTagFunction;
        private Function<String, String> beforeDiffLineNormalizeFunction;
        private Function<String, String> afterDiffLineNormalizeFunction;
        private Pattern lineEndingRegex;
        private Pattern splitWordsRegex;
        private Integer contextSize;
        private Boolean ignoreEmptyLines;
        private Boolean changeLinesByBlock;

        /**
         * Set split words function.
         * Default function is {@link DefaultSplitWordFunction}
         *
         * @param splitWordsFunction {@link SplitWordsFunction} instance
         * @return for method chaining purpose
         */
        public Builder splitWordsFunction(SplitWordsFunction splitWordsFunction) {
            this.splitWordsFunction = splitWordsFunction;
            return this;
        }

        /**
         * Set function that will be added around a removed word
         * Default function is REMOVE_TAG_FUNCTION = f -> ""
         *
         * @param removeTagFunction {@link Function} instance
         * @return for method chaining purpose
         */
        public Builder removeTagFunction(Function<Boolean, String> removeTagFunction) {
            this.removeTagFunction = removeTagFunction;
            return this;
        }

        /**
         * Set function that will be added around an added word
         * Default function is ADD_TAG_FUNCTION = f -> ""
         *
         * @param addTagFunction {@link Function} instance
         * @return for method chaining purpose
         */
        public Builder addTagFunction(Function<Boolean, String> addTagFunction) {
            this.addTagFunction = addTagFunction;
            return this;
        }

        /**
         * Set function that will be used for normalization of a line  (text) before diff.
         * Default function does not change the line in any way: BEFORE_DIFF_LINE_NORMALIZE_FUNCTION = s -> s
         *
         * @param beforeDiffLineNormalizeFunction {@link Function} instance
         * @return for method chaining purpose
         */
        public Builder beforeDiffLineNormalizeFunction(Function<String, String> beforeDiffLineNormalizeFunction) {
            this.beforeDiffLineNormalizeFunction = beforeDiffLineNormalizeFunction;
            return this;
        }

        /**
         * Set function that will be used for normalization of a line  (text) after diff.
         * Default function does not change the line in any way: AFTER_DIFF_LINE_NORMALIZE_FUNCTION = s -> s
         *
         * @param afterDiffLineNormalizeFunction {@link Function} instance
         * @return for method chaining purpose
         */
        public Builder afterDiffLineNormalizeFunction(Function<String, String> afterDiffLineNormalizeFunction) {
            this.afterDiffLineNormalizeFunction = afterDiffLineNormalizeFunction;
            return this;
        }

        /**
         * Set regex for line ending.
         * Default regex is LINE_ENDING_REGEX = \\n.
         *
         * @param lineEndingRegex {@link Pattern} instance
         * @return for method chaining purpose
         */
        public Builder lineEndingRegex(Pattern lineEndingRegex) {
            this.lineEndingRegex = lineEndingRegex;
            return this;
        }

        /**
         * Set regex for lines splitting (used for typically marking/highlighting inline character changes).
         * Default regex is SPLIT_WORDS_REGEX.
         *
         * @param splitWordsRegex {@link Pattern} instance
         * @return for method chaining purpose
         */
        public Builder splitWordsRegex(Pattern splitWordsRegex) {
            this.splitWordsRegex = splitWordsRegex;
            return this;
        }

        /**
         * Set number of context lines around changes.
         * Default context is CONTEXT_SIZE = 2.
         * If 0 or less, complete context is used (see {@link DefaultDiffContext#isBuildCompleteContext()}).
         *
         * @param contextSize number of lines
         * @return for method chaining purpose
         */
        public Builder contextSize(Integer contextSize) {
            this.contextSize = contextSize;
            return this;
        }

        /**
         * Flag whether to ignore line with no characters (empty lines).
         * Default value = true ({@code IGNORE_EMPTY_LINES = true})
         *
         * @param ignoreEmptyLines true if empty lines should be ignored
         * @return for method chaining purpose
         */
        public Builder ignoreEmptyLines(Boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        /**
         * Flag to display adding/removing a line (consecutive lines - blocks),
         * not by the REMOVED - UNCHANGED - ADDED triple.
         * Default value = true ({@code CHANGE_LINES_BY_BLOCK = true})
         *
         * @param changeLinesByBlock true if changes are grouped
         * @return for method chaining purpose
         */
        public Builder changeLinesByBlock(Boolean changeLinesByBlock) {
            this.changeLinesByBlock = changeLinesByBlock;
            return this;
        }

        /**
         * Build {@link DefaultDiffContext} instance, with provided (or default) parameters
         *
         * @return {@link DefaultDiffContext} instance
         */
        public DefaultDiffContext build() {
            // Each build() creates a new context from the current builder values, so the builder
            // can be reused.
            return new DefaultDiffContext(splitWordsFunction, removeTagFunction, addTagFunction, beforeDiffLineNormalizeFunction, afterDiffLineNormalizeFunction, lineEndingRegex, splitWordsRegex, contextSize, ignoreEmptyLines, changeLinesByBlock);
        }
    }
}
