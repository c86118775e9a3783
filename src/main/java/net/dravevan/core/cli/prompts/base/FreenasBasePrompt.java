/*
 * Gives regexes for optional text ending in @, a lazy learn part, then an optional part opening
 * with : or [ before %, e.g. "root@nas:~ %".
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class FreenasBasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "(?:.+?@)?";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "(?:[:\\[].*?)? ?% ?";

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
