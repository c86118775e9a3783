/*
 * Catalogue of the application's fixed background jobs, each tying a Quartz group, a display name
 * and a job class together for Scheduler.scheduleInternalJob.
 */
package net.dravevan.business.scheduler;

import net.dravevan.business.scheduler.job.DatabaseReachabilityJob;
import net.dravevan.business.scheduler.job.LicenseRefreshJob;
import net.dravevan.business.scheduler.job.LicensingOfflineMaxTimeOverlapJob;
import net.dravevan.business.scheduler.job.LicensingReachabilityJob;
import net.dravevan.business.scheduler.job.ProductVersionCheckJob;
import net.dravevan.business.scheduler.job.PropertiesObservingJob;

import org.quartz.Job;

public enum InternalJobType {

    PROPERTIES_OBSERVING("FILE_OBSERVER", "properties observing", PropertiesObservingJob.class),
    LICENSE_REFRESH("LICENSING_SERVER", "license refresh", LicenseRefreshJob.class),
    LICENSING_REACHABILITY("LICENSING_SERVER", "licensing reachability", LicensingReachabilityJob.class),
    DATABASE_REACHABILITY("DATABASE", "database reachability", DatabaseReachabilityJob.class),
    LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK(
            "LICENSING_SERVER",
            "licensing is offline in overtime checking",
            LicensingOfflineMaxTimeOverlapJob.class
    ),
    LICENSING_VERSION_CHECK("LICENSING_SERVER", "newer version check", ProductVersionCheckJob.class),
    ;

    /**
     * Several constants share the LICENSING_SERVER group. Scheduler uses group plus name as both
     * the job key and the trigger key, so names must stay distinct within a group.
     */
    private final String group;
    private final String name;
    private final Class<? extends Job> jobClass;

    InternalJobType(String group, String name, Class<? extends Job> jobClass) {

        this.group = group;
        this.name = name;
        this.jobClass = jobClass;
    }

    /**
     * Returns the name, so log messages such as the one in unScheduleInternalJob show "license
     * refresh" rather than the constant.
     */
    @Override
    public String toString() { return this.getName(); }

    public String getGroup() { return this.group; }

    public String getName() { return this.name; }

    public Class<? extends Job> getJobClass() { return this.jobClass; }
}
