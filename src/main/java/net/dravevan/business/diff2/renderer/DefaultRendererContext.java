package net.dravevan.business.diff2.renderer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Rendering settings. The setters are protected, so outside code sets values through the Builder
 * or a subclass. Each field starts at the default shown.
 */
@Getter
@ToString
public class DefaultRendererContext implements RendererContext {

    /**
     * Optional prefixing of function tag in front of each row
     *
     * <p>
     * Value = true : yes, prefix each row
     * Value = false: no,  do not prefix
     */
    private boolean changePrefixed = true;

    /**
     * Optional inlining the diff colors into final html
     *
     * <p>
     * Value = true : yes, enable color inlining
     * Value = false: no,  disable color inlining, colors must be provided by CSS which must
     * be handled on the caller side
     */
    private boolean inlineColors = true;

    /**
     * Optional context size parameter
     *
     * <p>
     * Value = N > 0: how many surrounding lines to show
     **/
    private int contextSize = 2;

    /**
     * Group changes by blocks, occasionally increasing the diff output visual structure (should be default)
     *
     * <p>
     * Value = true : yes, resolve in blocks
     * Value = false: no, build diff row by row
     */
    private boolean changeLinesByBlock = true;

    /**
     * Optional ignore empty lines completely from diff output
     *
     * <p>
     * Value = true : yes, don't show empty lines
     * Value = false: no, show empty lines
     */
    private boolean ignoreEmptyLines = true;

    /**
     * Optional filtering of dynamic content
     *
     * <p>
     * Value = true : yes, filter dynamic content
     * Value = false: no, do not filter content
     */
    private boolean filterDynamicContent = true;

    /**
     * Charset in which both given contents are expected to be delivered
     */
    private Charset charset = StandardCharsets.UTF_8;

    protected void setChangePrefixed(final boolean changePrefixed) {
        this.changePrefixed = changePrefixed;
    }

    protected void setInlineColors(final boolean inlineColors) {
        this.inlineColors = inlineColors;
    }

    protected void setContextSize(final int contextSize) {
        this.contextSize = contextSize;
    }

    protected void setChangeLinesByBlock(final boolean changeLinesByBlock) {
        this.changeLinesByBlock = changeLinesByBlock;
    }

    protected void setIgnoreEmptyLines(final boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
    }

    protected void setFilterDynamicContent(final boolean filterDynamicContent) {
        this.filterDynamicContent = filterDynamicContent;
    }

    protected void setCharset(final Charset charset) {
        this.charset = charset;
    }

    /**
     * Fields are boxed so a value never set stays null and build leaves the context default in
     * place. Only explicitly set values are applied.
     */
    public static class Builder {
        private Boolean changePrefixed;
        private Boolean inlineColors;
        private Integer contextSize;
        private Boolean changeLinesByBlock;
        private Boolean ignoreEmptyLines;
        private Boolean filterDynamicContent;
        private Charset charset;

        public Builder changePrefixed(boolean changePrefixed) {
            this.changePrefixed = changePrefixed;
            return this;
        }

        public Builder inlineColors(boolean inlineColors) {
            this.inlineColors = inlineColors;
            return this;
        }

        /**
         * No range check is done; the value is stored as given, including zero or negative
         * numbers.
         */
        public Builder contextSize(Integer contextSize) {
            this.contextSize = contextSize;
            return this;
        }

        public Builder changeLinesByBlock(boolean changeLinesByBlock) {
            this.changeLinesByBlock = changeLinesByBlock;
            return this;
        }

        public Builder ignoreEmptyLines(boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        public Builder filterDynamicContent(boolean filterDynamicContent) {
            this.filterDynamicContent = filterDynamicContent;
            return this;
        }

        /**
         * A null charset is rejected here, so build never replaces the default with null.
         */
        public Builder charset(@NonNull Charset charset) {
            this.charset = charset;
            return this;
        }

        /**
         * Each call returns a new context, so one builder can produce several contexts with the
         * same settings.
         */
        public DefaultRendererContext build() {
            DefaultRendererContext context = new DefaultRendererContext();

            if (Objects.nonNull(this.changePrefixed)) {
                context.setChangePrefixed(this.changePrefixed);
            }
            if (Objects.nonNull(this.inlineColors)) {
                context.setInlineColors(this.inlineColors);
            }
            if (Objects.nonNull(this.contextSize)) {
                context.setContextSize(this.contextSize);
            }
            if (Objects.nonNull(this.changeLinesByBlock)) {
                context.setChangeLinesByBlock(this.changeLinesByBlock);
            }
            if (Objects.nonNull(this.ignoreEmptyLines)) {
                context.setIgnoreEmptyLines(this.ignoreEmptyLines);
            }
            if (Objects.nonNull(this.filterDynamicContent)) {
                context.setFilterDynamicContent(this.filterDynamicContent);
            }
            if (Objects.nonNull(this.charset)) {
                context.setCharset(this.charset);
            }

            return context;
        }
    }

}
