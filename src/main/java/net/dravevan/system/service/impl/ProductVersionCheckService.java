/*
 * Runs a recurring licensing version check as an internal scheduler job while the service is
 * started. doStart registers the job under the LICENSING_VERSION_CHECK name and group, with the
 * configured periodicity and a data map that holds the Dravevan instance. doStop removes the job
 * by that same name and group.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class ProductVersionCheckService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckService.class);

    public static final String SERVICE_NAME = "Product version check";

    private final Scheduler scheduler;
    private final Dravevan dravevan;

    /**
     * Logged as seconds in doStart and passed straight to scheduleInternalJob with no range check.
     */
    private final int checkPeriodicity;

    /**
     * The arguments are not null-checked here. A null scheduler shows up only when start or stop
     * runs, and a null Dravevan goes into the job's data map as it is.
     */
    public ProductVersionCheckService(ApplicationContext appContext, Scheduler scheduler, Dravevan dravevan, int checkPeriodicity) {
        super(appContext);
        this.scheduler = scheduler;
        this.dravevan = dravevan;
        this.checkPeriodicity = checkPeriodicity;
    }


    @Override
    protected void doInit() throws ServiceInitException {
        log.debug("[init] '{}' service initialized", this.getName());
    }

    @Override
    protected boolean doStart() {

        // The name and group from the enum identify the job, and doStop relies on them to remove
        // it.
        this.scheduler.scheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK.getName(),
                InternalJobType.LICENSING_VERSION_CHECK.getGroup(),
                InternalJobType.LICENSING_VERSION_CHECK.getJobClass(),
                checkPeriodicity,
                this.getDataMap());

        log.debug("[start] '{}' service started. Version check periodicity = '{}' second(s)",
                this.getName(), checkPeriodicity);
        // Reports success without reading any result from scheduleInternalJob; a failure there can
        // surface only as an exception.
        return true;
    }

    @Override
    protected void doStop() {

        // Removal uses only name and group, the same pair used when the job was scheduled.
        this.scheduler.unScheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK.getName(),
                InternalJobType.LICENSING_VERSION_CHECK.getGroup());

        log.debug("[stop] '{}' service stopped", this.getName());
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * A new map per start, passing the Dravevan instance to the job under the key "dravevan".
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("dravevan", this.dravevan);

        return map;
    }
}
