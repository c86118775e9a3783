package net.dravevan.core.cli.prompts;

/**
 * The prompt of a device family in one CLI mode: a prefix, the part learned from the device (its
 * host name) and a suffix, each a regex.
 */
public abstract class AbstractPromptDefinition {

    public abstract String getPrefixRegex();

    /**
     * @return regex of the learned part, null when the prompt has none
     */
    public abstract String getLearnRegex();

    public abstract String getSuffixRegex();

    /**
     * @return the whole prompt regex, not anchored
     */
    public String getPromptRegex() {
        return getPrefixRegex() + (getLearnRegex() == null ? "" : getLearnRegex()) + getSuffixRegex();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getPromptRegex() + ")";
    }
}
