/*
 * Checks whether the license key in the config file differs from the one stored on the group, and
 * publishes a PropertyLicenseKeyChangedEvent through the application context when it does. The
 * config file object comes from the merged job data map. The group comes from the inherited
 * getGroup(). If the file has no key, the group's key is written back into the file and the run
 * ends without an event. appContext must be set through setAppContext before a run that finds
 * differing keys. Any exception is logged and rethrown as a JobExecutionException.
 */
package net.dravevan.business.core.quartz.job;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.AbstractTransactionalJob;

@Slf4j
public class PropertiesObservingJob extends AbstractTransactionalJob {

    /**
     * Assigned only by setAppContext and read only when publishing the change event.
     */
    private ApplicationContext appContext;

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        try {
            // The merged map combines job detail and trigger data; a missing "dravevanConfigFile"
            // entry yields null here.
            final DravevanConfigFile dravevanConfigFile = (DravevanConfigFile) context.getMergedJobDataMap().get("dravevanConfigFile");
            final GroupEntity group = getGroup();
            final String currentLicenseKey = getGroup().getLicenseKey();
            final String newLicenseKey = dravevanConfigFile.getLicenseKey();
            // A null key from the file is treated as missing. It is repopulated from the group,
            // and a write failure is only logged so the run still ends normally.
            if (newLicenseKey == null) {
                log.warn("License key missing in properties file");
                try {
                    dravevanConfigFile.saveLicenseKey(group.getLicenseKey());
                } catch (ConfigFileException e) {
                    log.warn(e.getMessage());
                }
                return;
            }

            // Exact, case-sensitive comparison, so "ABC" against "abc" publishes an event. The
            // group itself is not changed here; the event carries the group and the new key.
            if (!currentLicenseKey.equals(newLicenseKey)) {
                log.info("Detected unprocessed license key value");
                appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, newLicenseKey));
            }
        } catch (Exception ex) {
            // Every exception, including a failed cast of the data map entry, is logged and then
            // wrapped so Quartz records the run as failed.
            log.warn("Job failed. Reason = {}", ex.getMessage());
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
