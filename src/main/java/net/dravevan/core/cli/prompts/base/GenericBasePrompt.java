package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt of most CLIs: a host name followed by "&gt;", "#", "$" or "%", as in "switch&gt;".
 */
public final class GenericBasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = "[\\w.\\-()/:@~\\[\\]]{1,64}?";
    private static final String SUFFIX = "\\h?[>#$%]\\h?";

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
