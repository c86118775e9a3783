/*
 * Supplies the regex fragments for an A10 config-mode prompt: an empty prefix, a lazy learn part
 * that takes as little text as possible, and the config-mode suffix.
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for A10 device
 */
public final class A10ConfigurePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Matches text such as " (config)# " or "(conf:2)#": an optional space, then cfg, conf or
     * config in brackets with an optional colon and one digit, then "#". The (?i) flag ignores
     * case.
     */
    private static final String SUFFIX = "(?i) ?\\((?:cfg|conf|config)(?:\\:\\d)?\\) ?# ?";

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
