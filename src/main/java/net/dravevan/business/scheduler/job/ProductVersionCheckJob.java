package net.dravevan.business.scheduler.job;

import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for a newer product version. Unlike the sibling jobs, this one gets the Dravevan instance
 * through the setter, not from job data.
 */
public class ProductVersionCheckJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckJob.class);
    private Dravevan dravevan;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // Throws NullPointerException if setDravevan was never called.
        dravevan.checkNewVersion();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSING_VERSION_CHECK.toString();
    }

    public void setDravevan(final Dravevan dravevan) {
        this.dravevan = dravevan;
    }

}
