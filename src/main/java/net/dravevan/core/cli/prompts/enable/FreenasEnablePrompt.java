/*
 * Supplies FreeNAS enable-mode fragments for a Unix-style root prompt. An optional "user@" prefix
 * is followed by a lazy learn part and a suffix.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for FreeNAS Enable mode - acts basically as UNIX device
 */
public final class FreenasEnablePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "(?:.+?@)?";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * The optional group starts at ":" or "[" and lazily takes any path text before "#". So
     * "root@nas:~ # " ends with the suffix ":~ # ", and a plain "nas#" also matches.
     */
    private static final String SUFFIX = "(?:[:\\[].*?)? ?# ?";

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
