/*
 * Base prompt whose prefix is optional letters and digits plus an optional colon, like "A:" in
 * "A:node# ", then a lazy learn part and "# " with its space required.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class NokiaTimosPrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "[a-zA-Z0-9]*?:?";
    private static final String LEARN_FRAGMENT = ".+?";
    private static final String SUFFIX = "# ";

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
