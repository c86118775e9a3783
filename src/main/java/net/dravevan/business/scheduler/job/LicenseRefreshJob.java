package net.dravevan.business.scheduler.job;

import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Refreshes the license key through the Dravevan instance stored under the "dravevan" key of the job
 * data.
 */
public class LicenseRefreshJob extends AbstractJob {

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        Dravevan dravevan = (Dravevan) context.getMergedJobDataMap().get("dravevan");
        dravevan.refreshLicenseKey();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSE_REFRESH.toString();
    }
}
