/*
 * Base prompt of text up to @, a lazy learn part, then a colon, 1 to 32 characters, and $ or %
 * with optional horizontal whitespace around it, as in "root@fw:~ %".
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class OpnsenseBasePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = ".+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = ":.{1,32}?\\h?[%$]\\h?";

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
