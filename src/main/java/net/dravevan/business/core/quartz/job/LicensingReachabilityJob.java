package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractJob;

public class LicensingReachabilityJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(LicensingReachabilityJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        // Looks up the "dravevan" entry in the merged data map and delegates the whole reachability
        // check to it.
        Dravevan dravevan = (Dravevan) context.getMergedJobDataMap().get("dravevan");
        dravevan.checkLicensingServerReachability();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSING_REACHABILITY.toString();
    }
}
