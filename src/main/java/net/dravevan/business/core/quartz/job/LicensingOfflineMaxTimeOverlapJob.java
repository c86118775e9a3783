/*
 * A Quartz job that publishes a LicensingOfflineTooLongEvent through the Spring ApplicationContext
 * whenever it runs. By its skip count, the first scheduled firing does no work.
 */
package net.dravevan.business.core.quartz.job;

import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.AbstractJob;
import software.pritanor.dravevan.licensing.spi.event.LicensingOfflineTooLongEvent;

public class LicensingOfflineMaxTimeOverlapJob extends AbstractJob {

    /**
     * This is set through setAppContext, not the data map. If it is never set, executeJob throws
     * NullPointerException.
     */
    private ApplicationContext appContext;

    @Override
    protected void executeJob(JobExecutionContext context) {
        appContext.publishEvent(new LicensingOfflineTooLongEvent());
    }

    @Override
    public int getSkipExecutionTimes() {
        // Skip the first execution.
        return 1;
    }

    public void setAppContext(final ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
