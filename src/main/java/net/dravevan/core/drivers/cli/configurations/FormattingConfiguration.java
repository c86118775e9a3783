package net.dravevan.core.drivers.cli.configurations;

import java.util.List;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * How a backup driver trims the configuration it read. Each find regex is replaced with the
 * replacement of the same index.
 */
@Getter
@Builder
public final class FormattingConfiguration {

    private final boolean stripFirstLine;
    /**
     * Text before the first match is removed.
     */
    private final Pattern stripUpTo;
    /**
     * Text up to the end of the first match is removed.
     */
    private final Pattern stripUntilEndOf;
    @Singular("findRegex")
    private final List<Pattern> findRegex;
    @Singular("replaceWith")
    private final List<String> replaceWith;
}
