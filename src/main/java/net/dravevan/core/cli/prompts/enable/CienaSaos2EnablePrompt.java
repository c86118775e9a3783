/*
 * Supplies Ciena SAOS enable-mode prompt fragments: a prefix up to the first "@", a lazy learn
 * part, and a "#" suffix with optional spaces on both sides.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Ciena SAOS enable prompt definition version 2
 *
 */
public final class CienaSaos2EnablePrompt extends AbstractPromptDefinition {
    private static final String PREFIX = ".+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * For "user@node# ", the prefix ".+?@" stops at the first "@" and takes "user@". The learn
     * part takes "node", and this suffix takes "# ".
     */
    private static final String SUFFIX = " ?# ?";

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
