/*
 * Supplies the three regex pieces of a section-mode prompt: a parenthesised prefix with an
 * optional '*' or '^' marker before '[', a lazy learned fragment, and a suffix of '] ', another
 * parenthesised group and '#'.
 */
package net.dravevan.core.cli.prompts.section;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class ArubaWifiController2SectionPrompt extends AbstractPromptDefinition {

    //@formatter:off

    private static final String PREFIX = "\\(.+?\\) ?[*^]? ?\\[",
                                LEARN_FRAGMENT   = ".+?",     //     learning fragment
                                SUFFIX           =
            "\\] "                                                +
            "\\(.+\\) ?# ?"
    ;

    //@formatter:on

    @Override
    public String getPrefixRegex() {
        return PREFIX;
    }

    @Override
    public String getLearnRegex() {
        // Being lazy, the learned part stops at the first '] ' after which the suffix can match.
        return LEARN_FRAGMENT;
    }

    @Override
    public String getSuffixRegex() {
        return SUFFIX;
    }
}
