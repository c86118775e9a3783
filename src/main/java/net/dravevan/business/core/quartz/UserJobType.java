/*
 * Lists the job kinds users can schedule, pairing each with a label kept as its group and with the
 * Quartz Job class that runs it. Job classes such as DeleteBackupJob and NmsSyncJob return their
 * constant's toString, so the same label also names a running job. Unlike InternalJobType, each
 * constant has its own group value.
 */
package net.dravevan.business.core.quartz;

import net.dravevan.business.core.quartz.job.DeleteBackupJob;
import net.dravevan.business.core.quartz.job.DeleteHistoryJobScheduledJob;
import net.dravevan.business.core.quartz.job.DiscoveryBackupJob;
import net.dravevan.business.core.quartz.job.NetworkScanJob;
import net.dravevan.business.core.quartz.job.NmsSyncJob;
import net.dravevan.business.core.quartz.job.PushJob;
import net.dravevan.business.core.quartz.job.PushJobRetentionJob;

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
     * This holds a readable label such as "delete backup(s)", not a shared grouping key. No two
     * constants here repeat it.
     */
    private final String group;
    private final Class<? extends Job> jobClass;

    UserJobType(String group, Class<? extends Job> jobClass) {
        this.group = group;
        this.jobClass = jobClass;
    }

    @Override
    public String toString() {
        return getGroup().toLowerCase();
    }

    public String getGroup() {
        return group;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }
}
