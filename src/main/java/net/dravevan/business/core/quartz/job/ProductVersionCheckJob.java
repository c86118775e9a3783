/*
 * An internal job that asks the injected Dravevan instance to check for a newer product version
 * each time Quartz fires it.
 */
package net.dravevan.business.core.quartz.job;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractJob;

public class ProductVersionCheckJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckJob.class);

    /**
     * Set through setDravevan rather than read from the data map. If it is never set, execution
     * throws NullPointerException.
     */
    private Dravevan dravevan;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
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
