package net.dravevan.core.service.connection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Timeouts and limits of the CLI sessions of one operation, in milliseconds.
 */
@Getter
@Builder
@ToString
public final class CliProperties {

    private final int connectTimeout;
    private final int expectTimeout;
    private final int maxBackupTimeout;
    private final int paginationSecurityLimit;
    private final int promptValidationTimeInDataCollection;
    /**
     * Pause before each connection to a device.
     */
    private final int interConnectionDelay;
    private final boolean applyInterConnectionDelayOnFirstConnection;
    /**
     * Whether everything a device sends is kept and returned with the result.
     */
    private final boolean collectDeviceOutput;
}
