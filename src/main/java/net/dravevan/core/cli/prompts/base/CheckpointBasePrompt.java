/*
 * Defines a base prompt with no prefix, a lazy learn part, and > after an optional colon plus
 * digits.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class CheckpointBasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * E.g. in "gw:0> " the suffix takes ":0> ", and "gw> " also matches.
     */
    private static final String SUFFIX = "(?::\\d+)?> ?";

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
