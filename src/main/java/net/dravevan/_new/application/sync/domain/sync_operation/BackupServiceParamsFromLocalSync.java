/*
 * Immutable value bundling what a local sync hands on to backup handling: a default schedule, the
 * schedules left unused, the devices to consider for discovery, and whether discovery should run.
 * Lombok's @Value makes the fields private and final and adds getters, equals and hashCode, while
 * @NonFinal leaves the class open to subclassing.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class BackupServiceParamsFromLocalSync {
    Schedule defaultSchedule;

    Set<Schedule> unusedSchedules;

    Set<Device> discoveryCandidates;

    boolean shouldRunDiscovery;

    public static BackupServiceParamsFromLocalSync newInstance(@NonNull Schedule defaultSchedule,
                                                               @NonNull Set<Schedule> unusedSchedules,
                                                               @NonNull Set<Device> discoveryCandidates,
                                                               boolean shouldRunDiscovery) {
        return new BackupServiceParamsFromLocalSync(
                defaultSchedule,
                unusedSchedules,
                discoveryCandidates,
                shouldRunDiscovery
        );
    }
}
