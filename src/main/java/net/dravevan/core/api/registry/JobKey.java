package net.dravevan.core.api.registry;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Identifies a job: its operation, the zone that sent it and the job (device UUID or address).
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(staticName = "getInstance")
public final class JobKey {

    @NonNull
    private final String operationId;
    @NonNull
    private final String zoneId;
    @NonNull
    private final String jobId;
}
