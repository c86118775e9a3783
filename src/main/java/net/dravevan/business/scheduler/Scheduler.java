/*
 * Wraps the Quartz scheduler to add and remove two kinds of jobs: user jobs driven by a cron
 * Schedule, and fixed internal jobs that repeat at an interval in seconds. Each successful add or
 * remove publishes a JobScheduledEvent or JobUnScheduledEvent through the Spring publisher.
 * Failures are logged and show up as a null key, or as nothing for removals. Optional data maps
 * are copied onto the trigger, where jobs read them through the merged job data map.
 */
package net.dravevan.business.scheduler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import software.pritanor.scheduler.event.JobScheduledEvent;
import software.pritanor.scheduler.event.JobUnScheduledEvent;
import net.dravevan.schema.Schedule;

import org.quartz.CronScheduleBuilder;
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
import org.springframework.context.ApplicationEventPublisher;

@RequiredArgsConstructor
@Slf4j
public class Scheduler {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final org.quartz.Scheduler scheduler;

    /**
     * Lists every trigger in every group. A trigger whose lookup fails becomes a null element
     * instead of aborting the list, while a trigger of a kind JobInfo rejects lets its
     * IllegalStateException escape.
     */
    public List<JobInfo> getScheduledJobs() throws SchedulerException {

        return scheduler.getTriggerKeys(GroupMatcher.anyGroup()).stream()
                .map(e -> {
                    try {

                        Trigger trigger = scheduler.getTrigger(e);
                        return new JobInfo(trigger, e.getName(), e.getGroup());

                    } catch (SchedulerException ex) {

                        log.error(ex.getMessage(), ex);
                        return null;
                    }
                })
                .collect(Collectors.toList());
    }

    public JobKey scheduleJob(UserJobType type, Schedule schedule) {

        return scheduleJob(type, schedule, null);
    }

    /**
     * Returns null if the trigger already exists, the check fails or Quartz rejects the job.
     */
    public JobKey scheduleJob(UserJobType type, Schedule schedule, Map<String, Object> dataMap) {

        log.info("Scheduling '{}' job '{}'", type, schedule.getName());

        // The trigger is built first because the duplicate check uses its key, which is the cron
        // expression within the type's group. Two schedules with the same expression and type
        // therefore count as already scheduled.
        Trigger trigger = getJobTrigger(schedule, type);

        try {

            if (scheduler.checkExists(trigger.getKey())) {

                log.info("Job already scheduled '{}'", schedule.getName());
                return null;
            }

        } catch (SchedulerException e) {

            log.warn(e.getMessage());
            return null;
        }

        // The job is keyed by schedule name within the type's group and carries the schedule id
        // under "scheduleId" in its own data map.
        JobDetail jobDetail = JobBuilder.newJob()
                .withIdentity(schedule.getName(), type.getGroup())
                .ofType(type.getJobClass())
                .usingJobData("scheduleId", schedule.getId())
                .build();

        try {

            // Data map entries go on the trigger, not the job. Quartz merges both maps at run
            // time, and trigger values override job values on equal keys.
            putDataToJobContext(trigger.getJobDataMap(), dataMap);

            scheduler.scheduleJob(jobDetail, trigger);
            eventPublisher.publishEvent(new JobScheduledEvent());

        } catch (SchedulerException e) {

            log.warn("Unable to schedule job - '{}'", e.getMessage());
            return null;
        }

        return jobDetail.getKey();
    }

    public void unscheduleJob(UserJobType type, Schedule schedule) {

        log.info("Un-scheduling '{}' job '{}'", type, schedule.getName());

        try {

            // Rebuilding the trigger from the same schedule reproduces the key used when
            // scheduling. Quartz also deletes a non-durable job once its last trigger is removed.
            TriggerKey key = getJobTrigger(schedule, type).getKey();
            boolean unscheduled = scheduler.unscheduleJob(key);

            if (unscheduled) {

                eventPublisher.publishEvent(new JobUnScheduledEvent());
                return;
            }

            log.info("Job not found");

        } catch (SchedulerException e) {

            log.warn("Unable to un-schedule job - '{}'", e.getMessage());
        }
    }

    public JobKey scheduleInternalJob(InternalJobType type, int interval) {

        return scheduleInternalJob(type, interval, null);
    }

    public JobKey scheduleInternalJob(InternalJobType type, int interval, Map<String, Object> dataMap) {

        log.debug("Scheduling internal job '{}'", type);

        try {

            // The interval is in seconds and the trigger repeats forever. Job and trigger share
            // the type's name and group, and there is no existence check. Scheduling a type twice
            // therefore makes Quartz throw ObjectAlreadyExistsException, which lands in the catch
            // and returns null.
            SimpleTrigger trigger = (SimpleTrigger)TriggerBuilder.newTrigger()
                    .withIdentity(type.getName(), type.getGroup())
                    .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                            .withIntervalInSeconds(interval)
                            .repeatForever())
                    .build();

            putDataToJobContext(trigger.getJobDataMap(), dataMap);
            JobDetail jobDetail = JobBuilder.newJob()
                    .withIdentity(type.getName(), type.getGroup())
                    .ofType(type.getJobClass())
                    .build();

            scheduler.scheduleJob(jobDetail, trigger);
            eventPublisher.publishEvent(new JobScheduledEvent());

            return jobDetail.getKey();

        } catch (SchedulerException e) {

            log.warn("Unable to schedule internal job. '{}'", e.getMessage());
            return null;
        }
    }

    public void unScheduleInternalJob(InternalJobType type) {

        try {

            // The trigger is built only to derive its key; the event is published only when Quartz
            // actually removed something.
            TriggerKey key = TriggerBuilder.newTrigger().withIdentity(type.getName(), type.getGroup()).build().getKey();
            if (scheduler.unscheduleJob(key)) {
                eventPublisher.publishEvent(new JobUnScheduledEvent());
            }

        } catch (SchedulerException e) {

            log.warn("Unable to unschedule internal job. '{}' , Reason = '{}'", type.toString(), e.getMessage());
        }
    }

    private Trigger getJobTrigger(Schedule schedule, UserJobType type) {

        return TriggerBuilder.newTrigger()
                .withIdentity(schedule.getCronExpression(), type.getGroup())
                .withSchedule(CronScheduleBuilder.cronSchedule(schedule.getCronExpression()))
                .build();
    }

    /**
     * A null map does nothing; each entry overwrites any same-named key already in the target.
     */
    private void putDataToJobContext(JobDataMap jobDataMap, Map<String, Object> map) {

        if (map != null) {

            for (String mapKey : map.keySet()) {

                jobDataMap.put(mapKey, map.get(mapKey));
            }
        }
    }
}
