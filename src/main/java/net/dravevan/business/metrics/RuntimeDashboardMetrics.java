/*
 * Immutable snapshot of runtime dashboard figures, built only through the Lombok builder: license
 * details, start time, counts of runs and of jobs still running, remote core and zone counts, and
 * duration statistics for discovery and backup jobs.
 */
package net.dravevan.business.metrics;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import net.dravevan.business.metrics.shared.dashboard.LicenseKeyInfo;

/**
 * The generated constructor rejects a null licenseKeyInfo or a null duration metric with a
 * NullPointerException when build() is called.
 */
@Getter
@ToString
@Builder
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class RuntimeDashboardMetrics {

    @NonNull LicenseKeyInfo licenseKeyInfo;

    long startTime;

    long discoveryRanCount;
    long backupRanCount;
    long importRanCount;

    long discoveryDeviceJobRunningCount;
    long backupDeviceJobRunningCount;
    long pushDeviceJobRunningCount;
    long scanTargetJobRunningCount;

    long remoteCoreOnlineCount;
    long remoteCoreVersionDifferentCount;
    long activeZoneCount;

    /**
     * RuntimeJobDurationMetrics.INITIAL is non-null, so it can be passed here before any durations
     * exist.
     */
    @NonNull RuntimeJobDurationMetrics discoveryJobDurationMetrics;
    @NonNull RuntimeJobDurationMetrics backupJobDurationMetrics;

}
