/*
 * Supplies Netelastic prompt fragments: an empty prefix, a lazy learn part, and a bracketed
 * config-keyword suffix followed by "#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Netelastic device
 */
public final class NetelasticEnablePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * Unlike the A10 suffix, this one takes no ":digit" index inside the brackets. "router(CFG)#"
     * matches because of (?i), but "router(config:1)#" does not.
     */
    private static final String SUFFIX = "(?i) ?\\((?:cfg|conf|config)\\) ?# ?";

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
