/*
 * Supplies OPNsense enable-mode prompt fragments: a prefix up to the first "@", a lazy learn part,
 * and a suffix of a colon, a short path and "#".
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Opnsense device
 */
public final class OpnsenseEnablePrompt extends AbstractPromptDefinition {

    private static final String PREFIX = ".+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * For "root@fw:~ # ", the prefix takes "root@", the learn part takes "fw", and this suffix
     * takes ":~ # ". At least one and at most 32 characters must follow the colon, and \h allows
     * only horizontal whitespace.
     */
    private static final String SUFFIX = ":.{1,32}?\\h?#\\h?";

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
