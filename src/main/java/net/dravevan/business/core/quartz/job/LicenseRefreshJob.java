package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import software.pritanor.scheduler.AbstractJob;

public class LicenseRefreshJob extends AbstractJob {

    @SuppressWarnings("unchecked")
    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // Expects a Dravevan instance under "dravevan" in the merged data map. Without it, the next
        // call throws NullPointerException.
        Dravevan dravevan = (Dravevan) context.getMergedJobDataMap().get("dravevan");
        dravevan.refreshLicenseKey();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSE_REFRESH.toString();
    }
}
