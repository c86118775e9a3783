/*
 * Base for Quartz jobs that wraps a subclass's executeJob with a skip counter and error
 * containment. Each run stores the job and scheduler contexts in fields, checks a counter kept in
 * the JobDetail data map, then delegates. getGroup and get read those fields, so subclasses may
 * call them only from executeJob. Exceptions from executeJob are logged and never rethrown to
 * Quartz.
 */
package net.dravevan.business.scheduler;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.schema.Group;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * Quartz won't run this JobDetail twice at once, and it saves changes to the job's data map after
 * each run; the saving is what lets the skip counter carry over between fires.
 */
@Slf4j
@DisallowConcurrentExecution
@PersistJobDataAfterExecution
public abstract class AbstractJob extends QuartzJobBean {

    private static final String SKIP_EXECUTION_COUNTER_KEY = "skip_execution_counter_key";

    private SchedulerContext schedulerContext;
    private JobExecutionContext jobContext;

    @Override
    protected void executeInternal(JobExecutionContext context) {

        log.debug("Running job {}", this.toString());

        try {

            this.jobContext = context;
            this.schedulerContext = context.getScheduler().getContext();

        } catch (SchedulerException e) {

            log.error("Scheduler context not available: {}", e.getMessage());
            return;
        }

        // The counter is seeded only on the first fire. Example: if getSkipExecutionTimes returns
        // 2, fires one and two store 1 and then 0 and return early. Fire three runs the job, and
        // every later fire keeps 0 and runs.
        jobContext.getJobDetail().getJobDataMap().putIfAbsent(SKIP_EXECUTION_COUNTER_KEY, getSkipExecutionTimes());
        int skipCount = jobContext.getJobDetail().getJobDataMap().getInt(SKIP_EXECUTION_COUNTER_KEY);

        if (skipCount > 0) {

            jobContext.getJobDetail().getJobDataMap().put(SKIP_EXECUTION_COUNTER_KEY, --skipCount);
            return;
        }

        try {

            executeJob(context);

        } catch (InternalExecutionException ee) {

            log.error("Internal scheduling system error");

        } catch (Exception e) {

            log.warn("Job '{}' failed", this.getClass().getSimpleName(), e);
        }
    }

    protected abstract void executeJob(JobExecutionContext context) throws SyncOperationException, JobExecutionException;

    protected final Group getGroup() {

        log.trace("Getting group");

        GroupRepository groupRepo = (GroupRepository) jobContext.getMergedJobDataMap().get("groupRepo");
        if (groupRepo == null) {
            log.warn("Group repository not found in job data map!");
            throw new InternalExecutionException();
        }

        Group group = (Group) jobContext.getMergedJobDataMap().get("group");
        if (group == null) {
            log.warn("Group not found in job data map!");
            throw new InternalExecutionException();
        }

        // Reloads the group by id from the repository. If it is gone, Optional.get throws
        // NoSuchElementException, which executeInternal logs as a failed job.
        return groupRepo.findById(group.getId()).get();
    }

    protected Object get(String key) {

        return this.schedulerContext.get(key);
    }

    public int getSkipExecutionTimes() {
        return 0;
    }

    private static class InternalExecutionException extends RuntimeException{}
}
