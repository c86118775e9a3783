/*
 * Quartz job that probes the database connection stored in the job data under "database" and logs
 * at debug level whether it answered; @DisallowConcurrentExecution stops Quartz from running this
 * job detail twice at once.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class DatabaseReachabilityJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(DatabaseReachabilityJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        Database database = (Database) context.getMergedJobDataMap().get("database");

        log.debug("Testing database connectivity...");
        try {
            database.testCurrentDatabaseConnection();
            log.debug("Database connected");
        } catch (DatabaseException e) {
            log.debug("Database not connected");
        }
    }

    @Override
    public String toString() {
        return InternalJobType.DATABASE_REACHABILITY.toString();
    }
}
