/*
 * Supplies prefix, learn and suffix regexes for a base prompt such as "(ctrl) *[node] >": a
 * parenthesised name, an optional * or ^, then a bracketed part that the lazy learn fragment
 * covers.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class ArubaWifiController2BasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "\\(.+?\\) ?[*^]? ?\\[";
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
