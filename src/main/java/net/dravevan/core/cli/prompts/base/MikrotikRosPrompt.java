package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt of MikroTik RouterOS, as in "[admin@MikroTik] &gt; ".
 */
public final class MikrotikRosPrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "\\[.+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "\\] ?> ?";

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
