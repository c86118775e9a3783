/*
 * Supplies Checkpoint enable-mode prompt fragments in the bracketed form "[user@host]#". The learn
 * part is the text between "@" and the closing bracket.
 */
package net.dravevan.core.cli.prompts.enable;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Prompt definition for Checkpoint enable mode
 */
public final class CheckpointEnablePrompt extends AbstractPromptDefinition {
    
    private static final String PREFIX = "\\[.+?@";
    private static final String LEARN_FRAGMENT = ".+?";
    /**
     * For "[user@host:0]# ", the prefix takes "[user@", the learn part takes "host", and this
     * suffix takes ":0]# ". Without the colon and digits, "]#" alone also matches.
     */
    private static final String SUFFIX = "(?::\\d+)?\\] ?# ?";    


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
