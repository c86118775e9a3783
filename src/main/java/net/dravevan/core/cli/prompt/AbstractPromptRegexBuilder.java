package net.dravevan.core.cli.prompt;

import net.dravevan.core.cli.prompts.AbstractPromptDefinition;

/**
 * Holds up to four prompt definitions. The full regex reads basePrompt with no null check. The
 * enable, section and configure prompts are optional and are skipped when null.
 */
public abstract class AbstractPromptRegexBuilder {

    final AbstractPromptDefinition basePrompt;

    final AbstractPromptDefinition enablePrompt;
    final AbstractPromptDefinition sectionPrompt;
    final AbstractPromptDefinition configurePrompt;

    /**
     * Shorthand for the end-of-string anchored form (withEOS = true), for both the full regex and
     * a single prompt.
     */
    public final String getFullPromptRegex() {
        return getFullPromptRegex(true);
    }

    public final String getPromptRegexOf(final AbstractPromptDefinition promptDefinition) {
        return getPromptRegexOf(promptDefinition, true);
    }

    /**
     * Build the full prompt regular expressions composed of all specific prompt types currently present in this
     * prompt regex builder
     *
     * @param withEOS true if the prompt has to be located at the end of a String
     * @return string of prompt regular expression
     */
    public final String getFullPromptRegex(boolean withEOS) {
        // The alternatives always follow the order base, enable, section, configure. With only
        // base B and configure C present, the result is "(?:B|C)".
        final StringBuilder promptRegex = new StringBuilder();

        // The non-capturing wrapper keeps the '|' alternatives bounded when the result is embedded
        // in a larger pattern. It also adds no capture group that would shift callers' group
        // numbers.
        promptRegex.append("(?:");
        promptRegex.append(this.getPromptRegexOf(this.basePrompt, withEOS));

        if (this.enablePrompt != null) {
            promptRegex.append("|");
            promptRegex.append(this.getPromptRegexOf(this.enablePrompt, withEOS));
        }

        if (this.sectionPrompt != null) {
            promptRegex.append("|");
            promptRegex.append(this.getPromptRegexOf(this.sectionPrompt, withEOS));
        }

        if (this.configurePrompt != null) {
            promptRegex.append("|");
            promptRegex.append(this.getPromptRegexOf(this.configurePrompt, withEOS));
        }

        promptRegex.append(")");

        return promptRegex.toString();
    }

    /**
     * Get the string representation of a prompt regex for a specific {@link AbstractPromptDefinition}.
     *
     * @param promptDefinition the {@link AbstractPromptDefinition} to get the regex for
     * @param withEOS          true if the prompt has to be located at the end of a String
     * @return string of the specific prompt regular expression
     */
    public abstract String getPromptRegexOf(final AbstractPromptDefinition promptDefinition, boolean withEOS);

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public AbstractPromptDefinition getBasePrompt() {
        return basePrompt;
    }

    public AbstractPromptDefinition getEnablePrompt() {
        return enablePrompt;
    }

    public AbstractPromptDefinition getSectionPrompt() {
        return sectionPrompt;
    }

    public AbstractPromptDefinition getConfigurePrompt() {
        return configurePrompt;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public AbstractPromptRegexBuilder(
            final AbstractPromptDefinition basePrompt,
            final AbstractPromptDefinition enablePrompt,
            final AbstractPromptDefinition sectionPrompt,
            final AbstractPromptDefinition configurePrompt) {

        // No argument is validated. A null enable, section or configure prompt simply drops out of
        // the full regex.
        this.basePrompt = basePrompt;
        this.enablePrompt = enablePrompt;
        this.sectionPrompt = sectionPrompt;
        this.configurePrompt = configurePrompt;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
