/*
 * Quartz job that publishes a LicensingOfflineTooLongEvent through the Spring application context
 * injected via setAppContext.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.licensing.event.LicensingOfflineTooLongEvent;
import net.dravevan.business.scheduler.AbstractJob;

import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

public class LicensingOfflineMaxTimeOverlapJob extends AbstractJob {

    /**
     * Stays null until setAppContext is called, and executeJob uses it without a check.
     */
    private ApplicationContext appContext;

    @Override
    protected void executeJob(JobExecutionContext context) {
        appContext.publishEvent(new LicensingOfflineTooLongEvent());
    }

    @Override
    public int getSkipExecutionTimes() {
        return 1;
    }

    public void setAppContext(final ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
