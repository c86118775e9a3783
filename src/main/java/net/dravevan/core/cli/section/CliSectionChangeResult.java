package net.dravevan.core.cli.section;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Outcome of entering or leaving a CLI section.
 */
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class CliSectionChangeResult {

    public enum Error {
        COMMAND_NOT_SUPPORTED,
        PERMISSION_DENIED,
        UNKNOWN
    }

    private final boolean successful;
    private final Error error;

    static CliSectionChangeResult successful() {
        return new CliSectionChangeResult(true, null);
    }

    static CliSectionChangeResult failed(Error error) {
        return new CliSectionChangeResult(false, error);
    }
}
