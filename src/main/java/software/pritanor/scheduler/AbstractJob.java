/*
 * Base for Quartz jobs that can skip a set number of runs before doing work, then hand each run to
 * the subclass's executeJob and log, rather than rethrow, whatever it throws. executeInternal
 * first stores the execution and scheduler contexts on the instance. getGroup and get read those
 * contexts, so both are only usable from inside executeJob. The skip counter lives in the
 * JobDetail's data map, which the class annotations tell Quartz to persist between runs and never
 * to update from two runs of one job at once.
 */
package software.pritanor.scheduler;

import java.util.Optional;

import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.system.GroupEntity;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

@DisallowConcurrentExecution
@PersistJobDataAfterExecution
public abstract class AbstractJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(AbstractJob.class);

    private static final String SKIP_EXECUTION_COUNTER_KEY = "skip_execution_counter_key";

    private static final int DEFAULT_SKIP_EXECUTION_TIMES = 0;

    /**
     * Set at the start of each executeInternal and null before then, so get throws
     * NullPointerException if called outside a run.
     */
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
            // The run ends here without touching the skip counter or calling executeJob.
            return;
        }

        // The remaining number of runs to skip is kept in the persisted job data
        this.jobContext.getJobDetail().getJobDataMap().putIfAbsent(SKIP_EXECUTION_COUNTER_KEY,
                this.getSkipExecutionTimes());

        int skipCount = this.jobContext
                .getJobDetail()
                .getJobDataMap()
                .getInt(SKIP_EXECUTION_COUNTER_KEY);

        // putIfAbsent seeds the counter only on the first run, so once it is stored,
        // getSkipExecutionTimes is not consulted again. Example: a value of 2 skips run one
        // (storing 1) and run two (storing 0), and the third run executes. Once the counter is 0
        // it stays 0, so no later run is skipped.
        if (skipCount > 0) {
            this.jobContext.getJobDetail().getJobDataMap().put(SKIP_EXECUTION_COUNTER_KEY, --skipCount);
            return;
        }

        try {
            this.executeJob(context);

        } catch (InternalExecutionException ex) {
            // InternalExecutionException comes from getGroup, which already logged the specific
            // cause at warn, so only a generic error is logged here.
            log.error("Internal scheduling system error");

        } catch (Exception e) {
            // Any other exception, including JobExecutionException, is logged with its stack trace
            // and swallowed, so Quartz sees the run as completed.
            log.warn("Job '{}' failed", this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Reads the repository and the group from the merged job data map, where trigger data
     * overrides job data and Scheduler puts caller-supplied entries on the trigger. It then
     * reloads the group by id, so the caller gets the stored row rather than the copy held in the
     * map. Any missing piece throws InternalExecutionException, which executeInternal catches when
     * the call comes from executeJob.
     */
    protected final GroupEntity getGroup() {
        log.trace("Getting group");
        GroupRepository groupRepo = (GroupRepository) this.jobContext.getMergedJobDataMap().get("groupRepo");
        if (groupRepo == null) {
            log.warn("Group repository not found in job data map!");
            throw new InternalExecutionException();
        }

        GroupEntity group = (GroupEntity) this.jobContext.getMergedJobDataMap().get("group");
        if (group == null) {
            log.warn("Group not found in job data map!");
            throw new InternalExecutionException();
        }

        Optional<GroupEntity> optionalGroup = groupRepo.findById(group.getId());
        if (optionalGroup.isPresent()) {
            return optionalGroup.get();
        } else {
            log.warn("Group not found in group repo!");
            throw new InternalExecutionException();
        }
    }

    /**
     * Looks the key up in the scheduler context, which SchedulerConfiguration fills with
     * appContext, txTemplate and schedulerProperties.
     */
    protected Object get(String key) {
        return this.schedulerContext.get(key);
    }

    protected abstract void executeJob(JobExecutionContext context) throws JobExecutionException;

    /**
     * Override to set how many runs to skip before the first real execution; the default 0 skips
     * none.
     */
    protected int getSkipExecutionTimes() {
        return DEFAULT_SKIP_EXECUTION_TIMES;
    }

    private static class InternalExecutionException extends RuntimeException {
        private static final long serialVersionUID = -5719341572855265129L;
    }
}
