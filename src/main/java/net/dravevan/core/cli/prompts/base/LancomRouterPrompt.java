/*
 * Describes a two-line router prompt: one or more runs shaped like a@b:c ended by a line break,
 * then > with an optional "(read only)" marker, which may begin with a colon, and a space; learn
 * regex is null.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class LancomRouterPrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "(?:.+?@.+?:.+?)+?(?:\\r\\n|\\n|\\r)";
    private static final String LEARN_FRAGMENT = null;
    private static final String SUFFIX = ">(:?\\(read only\\))? ";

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
