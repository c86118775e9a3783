package net.dravevan._new.ui.view.push;

import java.util.regex.Pattern;

public final class PushPresetCommandValidator {

    // Matches an unescaped "${" whose closing "}" is missing on the same line
    private static final Pattern DYNAMIC_VARIABLES_REGEX = Pattern.compile("(?m)(?<!\\\\)\\$(?:\\{.?(?!.{1,256}?\\})(?:[^\\}]*$))");

    /**
     * True when no unclosed "${" is found; commands must not be null.
     */
    public static boolean arePushCommandsValid(String commands) {
        return !DYNAMIC_VARIABLES_REGEX.matcher(commands).find();
    }

    private PushPresetCommandValidator() {

    }
}
