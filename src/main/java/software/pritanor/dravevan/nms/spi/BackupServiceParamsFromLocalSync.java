/*
 * Immutable holder for what a local sync hands to the backup service: the default schedule, unused
 * schedules, discovery candidates and flags for running discovery and backup. Instances come only
 * from the static factory.
 */
package software.pritanor.dravevan.nms.spi;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

/**
 * NonFinal keeps the class open to subclassing, which Value would otherwise seal.
 */
@Value // NOT @Data!
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class BackupServiceParamsFromLocalSync {
    private final ScheduleEntity defaultSchedule;
    private final Set<ScheduleEntity> unusedSchedules;
    private final Set<DeviceEntity> discoveryCandidates;
    private final boolean shouldRunDiscovery;
    private final boolean shouldRunBackup;

    /**
     * Lombok's NonNull checks throw NullPointerException if any of the three references is null;
     * the two flags cannot be null.
     */
    public static BackupServiceParamsFromLocalSync newInstance(@NonNull ScheduleEntity defaultSchedule, @NonNull Set<ScheduleEntity> unusedSchedules,
                                                               @NonNull Set<DeviceEntity> discoveryCandidates, boolean shouldRunDiscovery, boolean shouldRunBackup) {
        return new BackupServiceParamsFromLocalSync(
                defaultSchedule,
                unusedSchedules,
                discoveryCandidates,
                shouldRunDiscovery,
                shouldRunBackup
        );
    }
}
