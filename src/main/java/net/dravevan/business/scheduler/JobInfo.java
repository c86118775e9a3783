/*
 * Read-only snapshot of one Quartz trigger for display: the job key parts, the next fire time, the
 * trigger kind and, for simple triggers, the repeat interval.
 */
package net.dravevan.business.scheduler;

import java.util.Date;

import lombok.NonNull;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public final class JobInfo {

    /**
     * Package-private, so it is built only from within this package, as Scheduler.getScheduledJobs
     * does. Null arguments fail Lombok's checks with NullPointerException, and any trigger that is
     * neither cron nor simple is rejected.
     */
    JobInfo(@NonNull Trigger trigger, @NonNull String jobName, @NonNull String jobGroupName) {
        nextJobDate = trigger.getNextFireTime();

        this.jobName = jobName;
        this.jobGroupName = jobGroupName;

        if (trigger instanceof CronTrigger) {
            triggerType = "Cron";

        } else if (trigger instanceof SimpleTrigger) {
            triggerType = "Repeatable";
            SimpleTrigger simpleTrigger = (SimpleTrigger) trigger;
            // The interval is in milliseconds, e.g. 60000 becomes "60000ms"; cron triggers leave
            // repeatInterval null.
            repeatInterval = simpleTrigger.getRepeatInterval() + "ms";

        } else {
            throw new IllegalStateException("Unknown trigger type " + trigger.getClass().getSimpleName());
        }
    }

    private final String jobName;
    private final String jobGroupName;
    private final Date nextJobDate;
    private final String triggerType;
    private String repeatInterval = null;

    public String getJobName() {
        return jobName;
    }

    public String getJobGroupName() {
        return jobGroupName;
    }

    public Date getNextJobDate() {
        return nextJobDate;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }
}
