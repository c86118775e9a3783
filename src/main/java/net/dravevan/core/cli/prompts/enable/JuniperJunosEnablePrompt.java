/*
 * Supplies Junos operational-mode prompt fragments: a lazy prefix that takes any text, no learn
 * fragment, and a ">" suffix with an optional trailing space.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Juniper Junos Enable mode
 */
public final class JuniperJunosEnablePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = ".+?";
    private static final String LEARN_FRAGMENT = null;
    /**
     * The suffix uses ">" rather than "#". For example, "user@router> " ends with the suffix "> "
     * after the lazy prefix.
     */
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
