/*
 * Matches a base prompt in angle brackets, like "<Switch1>", whose learn part must hold at least
 * one ASCII letter or digit; one space may follow the >.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class H3cBasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "<";
    private static final String LEARN_FRAGMENT = ".*?[0-9a-zA-Z]+?.*?";
    private static final String SUFFIX = "> ?";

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
