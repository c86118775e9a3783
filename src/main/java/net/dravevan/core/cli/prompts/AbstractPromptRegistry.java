package net.dravevan.core.cli.prompts;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of prompt definitions.
 */
public abstract class AbstractPromptRegistry {

    private final Set<AbstractPromptDefinition> prompts = new LinkedHashSet<>();

    protected final void registerPrompt(AbstractPromptDefinition prompt) {
        prompts.add(prompt);
    }

    public Set<AbstractPromptDefinition> getPrompts() {
        return Collections.unmodifiableSet(prompts);
    }
}
