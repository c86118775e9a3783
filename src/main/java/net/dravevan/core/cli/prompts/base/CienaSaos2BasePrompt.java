/*
 * Describes a base prompt of optional text ending in @, a lazy learn part, and > with a required
 * space, optionally preceded by *, as in "admin@sw*> ".
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class CienaSaos2BasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "(?:.+?@)?";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "\\*?> ";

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
