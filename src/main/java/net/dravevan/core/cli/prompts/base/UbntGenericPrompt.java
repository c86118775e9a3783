/*
 * Case-insensitive base prompt ending in "# " whose learn part captures a model-style code and an
 * optional dotted version.
 */
package net.dravevan.core.cli.prompts.base;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

public final class UbntGenericPrompt extends AbstractPromptDefinition {

    private static final String PREFIX = "(?i)"; //case-insensitive
    /**
     * In "ap-XW.v8.7.1-cs", group 1 takes "XW.v8.7.1-cs" and group 2 takes ".v8.7.1-cs".
     */
    private static final String LEARN_FRAGMENT = "(?:.+-)?(\\d?(?:X[MWCS]|WA|TI|LTU.*?|AF.*?|EP|SW|US|BZ|GP|GBE?)\\d?(\\.v?\\d+?\\.\\d+?(?:\\.\\d+?){0,2}(?:-[Uu]\\d+?|-cs.*?|-RC.*?|-beta.*?|-cpu.*?)?)?)";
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
