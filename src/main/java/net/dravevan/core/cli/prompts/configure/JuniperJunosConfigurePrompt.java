/*
 * Supplies Junos config-mode prompt fragments: a greedy prefix that takes any text, no learn
 * fragment, and a "#" suffix with an optional trailing space.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Juniper Junos CONFIG mode
 */
public final class JuniperJunosConfigurePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = ".+";
    /**
     * getLearnRegex returns null here, not a pattern like ".+?" as the other definitions do.
     */
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = "# ?";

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
