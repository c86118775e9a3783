/*
 * Lists the internal background jobs the platform schedules itself. Each constant gives a Quartz
 * group, a readable name and the Job class to run. Four jobs, such as DatabaseReachabilityJob,
 * return their constant's toString, so their labels come from the names here. Four constants share
 * the LICENSING_SERVER group, so the group alone does not identify a job.
 */
package net.dravevan.business.core.quartz;

import net.dravevan.business.core.quartz.job.DatabaseReachabilityJob;
import net.dravevan.business.core.quartz.job.LicenseRefreshJob;
import net.dravevan.business.core.quartz.job.LicensingOfflineMaxTimeOverlapJob;
import net.dravevan.business.core.quartz.job.LicensingReachabilityJob;
import net.dravevan.business.core.quartz.job.ProductVersionCheckJob;
import net.dravevan.business.core.quartz.job.PropertiesObservingJob;

import org.quartz.Job;

public enum InternalJobType {
    PROPERTIES_OBSERVING("FILE_OBSERVER", "properties observing", PropertiesObservingJob.class),
    LICENSE_REFRESH("LICENSING_SERVER", "license refresh", LicenseRefreshJob.class),
    LICENSING_REACHABILITY("LICENSING_SERVER", "licensing reachability", LicensingReachabilityJob.class),
    DATABASE_REACHABILITY("DATABASE", "database reachability", DatabaseReachabilityJob.class),
    LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK("LICENSING_SERVER", "licensing is offline in overtime checking",
            LicensingOfflineMaxTimeOverlapJob.class),
    LICENSING_VERSION_CHECK("LICENSING_SERVER", "newer version check", ProductVersionCheckJob.class);

    /**
     * This value is shared across constants, so it is not unique. For example, LICENSE_REFRESH and
     * LICENSING_VERSION_CHECK both use LICENSING_SERVER.
     */
    private final String group;
    private final String name;
    private final Class<? extends Job> jobClass;

    InternalJobType(String group, String name, Class<? extends Job> jobClass) {
        this.group = group;
        this.name = name;
        this.jobClass = jobClass;
    }

    @Override
    public String toString() {
        return getName();
    }
    
    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }
}
