/*
 * Adds HTML-specific rendering settings to the shared diff options inherited from
 * DefaultRendererContext. Instances come from the nested Builder. The Builder stores each option
 * in a nullable wrapper, and build() copies across only the options that were set, so unset ones
 * keep whatever DefaultRendererContext starts with. The colour scheme is copied even when it is
 * null. After build, numbersColumnsWidth and unifiedDiff remain publicly settable,
 * matchOpenTagTemplate can be set only from this package, and colorScheme has no accessible
 * setter.
 */
package net.dravevan.business.diff2.renderer.impl.common.html;

import java.nio.charset.Charset;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.color.ColorScheme;

/**
 * Html diff renderer context, with only html related setting
 *
 */
@Getter
@Setter(value = AccessLevel.PRIVATE)
public final class HtmlDiffRendererContext extends DefaultRendererContext implements RendererContext {

    /**
     * HTML non-breaking space entity, returned by getEmptyChar.
     */
    private static final String EMPTY_CHAR = "&nbsp;";

    @Setter
    private float numbersColumnsWidth;

    @Setter
    private boolean unifiedDiff;

    private ColorScheme colorScheme;

    /**
     * build() never sets this, so it stays null until code in this package assigns it.
     */
    @Setter(AccessLevel.PACKAGE)
    private String matchOpenTagTemplate;

    /**
     * Private, so callers outside this class cannot construct it directly and go through
     * Builder.build().
     */
    private HtmlDiffRendererContext() {
        super();
    }

    public String getEmptyChar() {
        return EMPTY_CHAR;
    }

    /**
     * Instance based builder for creating context object
     */
    public static class Builder extends DefaultRendererContext.Builder {

        /**
         * Boxed types let build() tell an option that was never set (null) apart from one
         * explicitly set to false.
         */
        private Boolean changePrefixed;
        private Boolean inlineColors;
        private Integer contextSize;
        private Boolean changeLinesByBlock;
        private Boolean ignoreEmptyLines;
        private ColorScheme colorScheme;
        private Boolean filterDynamicContent;
        private Charset charset;

        @Override
        public Builder changePrefixed(boolean changePrefixed) {
            this.changePrefixed = changePrefixed;
            return this;
        }

        @Override
        public Builder inlineColors(boolean inlineColors) {
            this.inlineColors = inlineColors;
            return this;
        }

        @Override
        public Builder contextSize(Integer contextSize) {
            // Passing null here counts as unset, so build() keeps the inherited context size.
            this.contextSize = contextSize;
            return this;
        }

        @Override
        public Builder changeLinesByBlock(boolean changeLinesByBlock) {
            this.changeLinesByBlock = changeLinesByBlock;
            return this;
        }

        @Override
        public Builder ignoreEmptyLines(boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        public Builder colorScheme(@NonNull ColorScheme colorScheme) {
            this.colorScheme = colorScheme;
            return this;
        }

        @Override
        public Builder filterDynamicContent(boolean filterDynamicContent) {
            this.filterDynamicContent = filterDynamicContent;
            return this;
        }

        /**
         * A null charset throws NullPointerException instead of being treated as unset.
         */
        @Override
        public Builder charset(@NonNull Charset charset) {
            this.charset = charset;
            return this;
        }

        /**
         * Create new HtmlDiffRendererContext object with available parameters
         *
         * @return new HtmlDiffRendererContext object
         */
        @Override
        public HtmlDiffRendererContext build() {
            HtmlDiffRendererContext context = new HtmlDiffRendererContext();

            // Each guard skips options that were never set. For example, if only
            // inlineColors(true) was called, only setInlineColors runs and every other inherited
            // option keeps its default.
            if (Objects.nonNull(changePrefixed)) {
                context.setChangePrefixed(changePrefixed);
            }
            if (Objects.nonNull(inlineColors)) {
                context.setInlineColors(inlineColors);
            }
            if (Objects.nonNull(contextSize)) {
                context.setContextSize(contextSize);
            }
            if (Objects.nonNull(changeLinesByBlock)) {
                context.setChangeLinesByBlock(changeLinesByBlock);
            }
            if (Objects.nonNull(ignoreEmptyLines)) {
                context.setIgnoreEmptyLines(ignoreEmptyLines);
            }
            if (Objects.nonNull(filterDynamicContent)) {
                context.setFilterDynamicContent(filterDynamicContent);
            }
            if (Objects.nonNull(charset)) {
                context.setCharset(charset);
            }

            // Copied without a null check, so a builder that never called colorScheme(...)
            // produces a context whose scheme is null.
            context.setColorScheme(colorScheme);

            return context;
        }
    }
}
