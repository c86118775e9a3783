/*
 * Read-only snapshot of one Quartz trigger for listing: its name and group, next fire time, a type
 * label, and for simple triggers the repeat interval as text.
 */
package software.pritanor.scheduler;

import java.util.Date;

import lombok.NonNull;

import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public final class JobInfo {

    private final String jobName;

    private final String jobGroupName;

    private final Date nextJobDate;

    private final String triggerType;

    /**
     * Stays null for cron triggers; only simple triggers set it.
     */
    private String repeatInterval = null;

    JobInfo(@NonNull Trigger trigger, @NonNull String jobName, @NonNull String jobGroupName) {
        // Quartz returns null here when the trigger will not fire again.
        this.nextJobDate = trigger.getNextFireTime();
        this.jobName = jobName;
        this.jobGroupName = jobGroupName;
        if (trigger instanceof CronTrigger) {
            this.triggerType = "Cron";
        } else if (trigger instanceof SimpleTrigger) {
            this.triggerType = "Repeatable";
            SimpleTrigger simpleTrigger = (SimpleTrigger) trigger;
            this.repeatInterval = simpleTrigger.getRepeatInterval() + "ms";
        } else {
            throw new IllegalStateException("Unknown trigger type " + trigger.getClass().getSimpleName());
        }
    }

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
