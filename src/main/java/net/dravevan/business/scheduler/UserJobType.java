/*
 * Catalogue of the jobs users can schedule, each pairing a label with a Quartz job class.
 */
package net.dravevan.business.scheduler;

import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncJob;
import net.dravevan.business.core.quartz.DiscoveryBackupJob;
import net.dravevan.business.core.quartz.NetworkScanJob;
import net.dravevan.business.core.quartz.PushJob;
import net.dravevan.business.scheduler.job.DeleteBackupJob;
import net.dravevan.business.scheduler.job.DeleteHistoryJobScheduledJob;
import net.dravevan.business.scheduler.job.PushJobRetentionJob;

import org.quartz.Job;

public enum UserJobType {

    DISC_BACKUP("discovery / backup", DiscoveryBackupJob.class),
    DELETE_BACKUP("delete backup(s)", DeleteBackupJob.class),
    DELETE_HISTORY_JOB("delete history job(s)", DeleteHistoryJobScheduledJob.class),
    DELETE_PUSH_JOB("delete push job(s)", PushJobRetentionJob.class),
    NETWORK_SCAN("network scan", NetworkScanJob.class),
    CONFIG_PUSH("config push", PushJob.class),
    NMS_SYNC("nms sync", NmsSyncJob.class);

    /**
     * Serves both as the Quartz group for the job and trigger keys built in Scheduler and as the
     * label shown to users. Renaming one changes the keys Scheduler computes when unscheduling.
     */
    private final String group;
    private final Class<? extends Job> jobClass;

    UserJobType(String group, Class<? extends Job> jobClass) {
        this.group = group;
        this.jobClass = jobClass;
    }

    /**
     * Lower-cases the label for log output, e.g. NETWORK_SCAN prints as "network scan". All
     * current labels are already lower case, so for them the result equals getGroup.
     */
    @Override
    public String toString() {

        return this.getGroup().toLowerCase();
    }

    public String getGroup() {
        return this.group;
    }

    public Class<? extends Job> getJobClass() {
        return this.jobClass;
    }
}
