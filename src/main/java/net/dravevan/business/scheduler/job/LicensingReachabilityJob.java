package net.dravevan.business.scheduler.job;

import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the Dravevan instance from the job data map to check whether the licensing server can be
 * reached.
 */
public class LicensingReachabilityJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(LicensingReachabilityJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        Dravevan dravevan = (Dravevan) context.getMergedJobDataMap().get("dravevan");
        dravevan.checkLicensingServerReachability();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSING_REACHABILITY.toString();
    }
}
