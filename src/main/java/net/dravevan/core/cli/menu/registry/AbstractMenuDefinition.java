package net.dravevan.core.cli.menu.registry;

import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Abstraction of a CLI menu definition used in the emulation of various vendor specific
 * capabilities.
 *
 */
@EqualsAndHashCode
public abstract class AbstractMenuDefinition {
    /**
     * Lombok equality uses this Pattern, and Pattern compares by identity, so instances of one
     * subclass, sharing its static Pattern, are equal.
     */
    @Getter private final Pattern menuPattern;

    public AbstractMenuDefinition(final Pattern menuPattern) {
        this.menuPattern = menuPattern;
    }
}
