/*
 * Supplies regex pieces for a prompt with no prefix: a lazily learned fragment, then a suffix of a
 * space or underscore, any lazy text and '#' with optional spaces around it.
 */
package net.dravevan.core.cli.prompts.section;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class FiberstoreSwitch2SectionPrompt extends AbstractPromptDefinition {

    /**
     * With an empty prefix the learned text starts the prompt; in 'sw1 conf#' the shortest learned
     * text followed by a space or underscore is 'sw1', leaving ' conf#' for the suffix.
     */
    private static final String PREFIX = "",

                                LEARN_FRAGMENT = ".+?",

                                SUFFIX = "[ _]"                +
                                         ".+?"                 +           ///<- this could be enable, conf, conf terminal, conf t, edit, ...
                                         " ?# ?"
    ;

    @Override
    public String getPrefixRegex() {
        return PREFIX;
    }

    @Override
    public String getLearnRegex() {
        return LEARN_FRAGMENT;
    }

    @Override
    public String getSuffixRegex() {
        return SUFFIX;
    }
}
