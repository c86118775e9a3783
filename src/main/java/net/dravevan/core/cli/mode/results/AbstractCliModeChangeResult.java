package net.dravevan.core.cli.mode.results;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.operation.discovery.data.CliModeChangeError;

/**
 * Outcome of a CLI mode change.
 */
@Getter
@ToString
@EqualsAndHashCode
public abstract class AbstractCliModeChangeResult {

    private final boolean successful;
    /**
     * Null when the change succeeded.
     */
    private final CliModeChangeError modeChangeError;

    protected AbstractCliModeChangeResult(boolean successful) {
        this(successful, null);
    }

    protected AbstractCliModeChangeResult(boolean successful, CliModeChangeError modeChangeError) {
        this.successful = successful;
        this.modeChangeError = modeChangeError;
    }
}
