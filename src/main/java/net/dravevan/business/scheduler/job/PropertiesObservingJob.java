/*
 * Quartz job, run inside its base class's transaction, that compares the group's license key with
 * the key read from the config file in the job data. If the file has no key, it writes the group's
 * key back and stops. If the keys differ, it publishes a PropertyLicenseKeyChangedEvent with the
 * group and the file's key through the injected application context. Any exception is logged and
 * rethrown wrapped in JobExecutionException.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class PropertiesObservingJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(PropertiesObservingJob.class);
    private ApplicationContext appContext;

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        try {
            DravevanConfigFile dravevanConfigFile = (DravevanConfigFile) context.getMergedJobDataMap().get("dravevanConfigFile");

            Group group = super.getGroup();

            // currentLicenseKey must be non-null, or the equals call below throws a
            // NullPointerException that the outer catch wraps.
            String currentLicenseKey = super.getGroup().getLicenseKey();
            String newLicenseKey = dravevanConfigFile.getLicenseKey();

            // Handle possible missing license in properties
            if (newLicenseKey == null) {
                log.warn("License key missing in properties file");
                // A failed save is only logged, and the method returns either way, so no change
                // event is published on this run.
                try { // Try to store the current license key in the config file
                    dravevanConfigFile.saveLicenseKey(group.getLicenseKey());
                } catch (ConfigFileException e) {
                    log.warn(e.getMessage());
                }
                return;
            }

            // Check if license key value has changed.
            if (!currentLicenseKey.equals(newLicenseKey)) {
                // With the group holding "A" and the file "B", an event carrying the group and "B"
                // is published; the group itself is not changed here.
                log.info("Detected unprocessed license key value");

                // Publish license key changed.
                appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, newLicenseKey));
            }
        } catch (Exception ex) {
            log.warn("Job failed. Reason = {}", ex.getMessage());
            // Checked and unchecked failures alike leave as one JobExecutionException that keeps
            // the original cause.
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return InternalJobType.PROPERTIES_OBSERVING.toString();
    }

    public void setAppContext(final ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
