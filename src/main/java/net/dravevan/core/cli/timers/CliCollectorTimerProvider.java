package net.dravevan.core.cli.timers;

import java.time.Instant;

/**
 * Deadlines of an output collection: per page when the output is paged, for the whole output
 * otherwise.
 */
public final class CliCollectorTimerProvider {

    /**
     * Time within which data after a pager match shows it was no pager.
     */
    private static final int PAGING_VALIDATION_TIMEOUT_MS = 500;

    private final int timeout;

    public CliCollectorTimerProvider(int perPageTimeoutMs, int nonPagedTimeoutMs, boolean usesPagination) {
        this.timeout = usesPagination ? perPageTimeoutMs : nonPagedTimeoutMs;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getNewCollectionTimeoutTs() {
        return Instant.now().toEpochMilli() + timeout;
    }

    public long getNewPagingValidationTimeoutTs() {
        return Instant.now().toEpochMilli() + Math.min(PAGING_VALIDATION_TIMEOUT_MS, timeout);
    }
}
