/*
 * Describes a base prompt ending in % plus an optional tab or space, with a null learn regex.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class JuniperJunosBasePrompt extends AbstractPromptDefinition {

    /**
     * Multiline is on only for the ^, so it anchors at any line start while the rest runs with
     * multiline off.
     */
    private static final String PREFIX = "(?m)^(?-m).*?";
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = "%[\\t ]?";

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
