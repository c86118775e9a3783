package net.dravevan.core.cli.mode.prompts;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The prompts a mode change starts from and leads to.
 */
@Getter
@RequiredArgsConstructor
public abstract class AbstractModeChangePromptResolver {

    @NonNull
    private final String sourcePromptRegex;
    @NonNull
    private final String targetPromptRegex;
}
