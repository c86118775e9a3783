/*
 * Supplies the regex fragments for a Fiberstore config-mode prompt: an empty prefix, a lazy learn
 * part, and a suffix for the config keyword before "#".
 */
package net.dravevan.core.cli.prompts.configure;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Fiberstore switch (version 2)
 */
public final class FiberstoreSwitch2ConfigurePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The [ _] class needs a space or underscore before the keyword. So "sw_config#" and "sw CONF
     * # " match, but "swconfig#" does not. (?i) makes conf and config match in any case.
     */
    private static final String SUFFIX = "(?i)[ _](?:conf|config) ?# ?";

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
