/*
 * Wraps a Quartz scheduler to add and remove two kinds of jobs, publishing a Spring event after
 * each change that succeeds. Cron jobs come from a schedule entity: the job is keyed by the
 * schedule name and the trigger by the cron expression, so removal rebuilds the same trigger to
 * find its key. Internal jobs repeat every given number of seconds and use one name for both keys.
 * Caller data is copied into the trigger's data map, where jobs read it through the merged map.
 * Failures are logged and become a null key or a silent return rather than an exception.
 */
package software.pritanor.scheduler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.scheduler.event.JobScheduledEvent;
import software.pritanor.scheduler.event.JobUnScheduledEvent;

@AllArgsConstructor
public class Scheduler {

    private static final Logger log = LoggerFactory.getLogger(Scheduler.class);

    @NonNull private final ApplicationEventPublisher eventPublisher;
    @NonNull private final org.quartz.Scheduler scheduler;

    /**
     * Lists every trigger in every group; for cron jobs the reported job name is the trigger name,
     * which is the cron expression. A trigger whose lookup throws becomes a null element, so
     * callers must allow nulls.
     */
    public List<JobInfo> getScheduledJobs() throws SchedulerException {
        return scheduler
                .getTriggerKeys(GroupMatcher.anyGroup())
                .stream()
                .map(triggerKey ->
                {
                    try {
                        final Trigger trigger = scheduler.getTrigger(triggerKey);
                        return new JobInfo(trigger, triggerKey.getName(), triggerKey.getGroup());
                    } catch (SchedulerException e) {
                        log.error(e.getMessage(), e);
                        return null;
                    }
                })
                .collect(Collectors.toList());
    }

    public JobKey scheduleJob(String group, Class<? extends Job> jobClazz, ScheduleEntity schedule) {
        return scheduleJob(group, jobClazz, schedule, null);
    }

    /**
     * Returns null without scheduling when the trigger key already exists, the check fails or
     * Quartz rejects the job. The job key is the schedule name in the group; the trigger key is
     * the cron expression in the group.
     */
    public JobKey scheduleJob(String group, Class<? extends Job> jobClazz, ScheduleEntity schedule, Map<String, Object> dataMap) {
        log.info("Scheduling '{}' job '{}'", group, schedule.getName());

        // CronScheduleBuilder throws an unchecked exception for an invalid cron expression, and it
        // is not caught here. Two schedules with the same expression in one group produce the same
        // trigger key, so the check below refuses the second.
        Trigger trigger = this.getJobTrigger(schedule, group);

        try {
            if (scheduler.checkExists(trigger.getKey())) {
                log.info("Job already scheduled '{}'", schedule.getName());
                return null;
            }
        } catch (SchedulerException e) {
            log.warn(e.getMessage());
            return null;
        }

        // scheduleId travels on the JobDetail while dataMap entries go on the trigger; both reach
        // the job through the merged data map, where AbstractJob.getGroup expects groupRepo and
        // group.
        JobDetail jobDetail = JobBuilder.newJob().withIdentity(schedule.getName(), group)
                .ofType(jobClazz)
                .usingJobData("scheduleId", schedule.getId())
                .build();


        try {
            putDataToJobContext(trigger.getJobDataMap(), dataMap);
            // A job already stored under this name and group makes this throw, which also returns
            // null.
            scheduler.scheduleJob(jobDetail, trigger);
            // Published only after Quartz has accepted both the job and the trigger.
            eventPublisher.publishEvent(new JobScheduledEvent());
        } catch (SchedulerException e) {
            log.warn("Unable to schedule job - '{}'", e.getMessage());
            return null;
        }

        return jobDetail.getKey();
    }

    public void unscheduleJob(String group, ScheduleEntity schedule) {
        log.info("Un-scheduling '{}' job '{}'", group, schedule.getName());

        try {
            // Rebuilding the trigger from the schedule yields the key scheduleJob used only if the
            // schedule's cron expression has not changed since then.
            TriggerKey key = this.getJobTrigger(schedule, group).getKey();
            // Returns false when no such trigger exists; Quartz deletes a non-durable job once its
            // last trigger is removed.
            boolean unscheduled = scheduler.unscheduleJob(key);
            if (unscheduled)
                eventPublisher.publishEvent(new JobUnScheduledEvent());
            else
                log.info("Job not found");
        } catch (SchedulerException e) {
            log.warn("Unable to un-schedule job - '{}'", e.getMessage());
        }
    }

    public JobKey scheduleInternalJob(String name, String group, Class<? extends Job> jobClazz, int interval) {
        return scheduleInternalJob(name, group, jobClazz, interval, null);
    }

    public JobKey scheduleInternalJob(String name, String group, Class<? extends Job> jobClazz, int interval, Map<String, Object> dataMap) {
        log.debug("Scheduling internal job '{}'", group);

        try {
            // Starts now and fires every interval seconds forever; an interval of 30 gives 30000
            // ms, which JobInfo shows as 30000ms. The trigger and the job share the same name and
            // group.
            final SimpleTrigger trigger = TriggerBuilder.newTrigger().withIdentity(name, group)
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(interval).repeatForever())
                    .build();

            putDataToJobContext(trigger.getJobDataMap(), dataMap);

            JobDetail jobDetail = JobBuilder.newJob().withIdentity(name, group).ofType(jobClazz).build();
            // No existence check is made, so an existing trigger or job with this name and group
            // makes this throw and the method returns null.
            scheduler.scheduleJob(jobDetail, trigger);

            eventPublisher.publishEvent(new JobScheduledEvent());

            return jobDetail.getKey();
        } catch (SchedulerException e) {
            log.warn("Unable to schedule internal job. '{}'", e.getMessage());
            return null;
        }

    }

    public void unScheduleInternalJob(String name, String group) {
        try {
            // A throwaway trigger is built only to read its key, which matches the name-and-group
            // key scheduleInternalJob used.
            TriggerKey key = TriggerBuilder.newTrigger().withIdentity(name, group).build().getKey();
            // Nothing is logged or published when no trigger matched.
            if (scheduler.unscheduleJob(key))
                eventPublisher.publishEvent(new JobUnScheduledEvent());

        } catch (SchedulerException e) {
            log.warn("Unable to unschedule internal job. '{}' , Reason = '{}'", group, e.getMessage());
        }
    }

    private Trigger getJobTrigger(ScheduleEntity schedule, String group) {
        return TriggerBuilder.newTrigger().withIdentity(schedule.getCronExpression(), group)
                .withSchedule(CronScheduleBuilder.cronSchedule(schedule.getCronExpression()))
                .build();
    }

    /**
     * A null map leaves the data map unchanged; each entry overwrites any existing value under the
     * same key.
     */
    private void putDataToJobContext(JobDataMap jobDataMap, Map<String, Object> map) {
        if (map != null) {
            for (String mapKey : map.keySet()) {
                jobDataMap.put(mapKey, map.get(mapKey));
            }
        }
    }
}
