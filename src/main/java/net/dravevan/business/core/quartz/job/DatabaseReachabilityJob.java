/*
 * A Quartz job that probes the connection of the Database stored under "database" in the merged
 * job data map. The outcome is only logged at debug level; nothing is stored or thrown.
 */
package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractJob;

/**
 * Quartz does not start this job detail again while a run is still in progress, so a slow probe
 * does not overlap the next one.
 */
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
