/*
 * Registers a recurring license-refresh job with the scheduler when the service starts and removes
 * it when the service stops. The start hook gives the job a data map that holds the Dravevan
 * instance. The stop hook addresses the job by the name and group taken from
 * InternalJobType.LICENSE_REFRESH. Both hooks must keep using that same enum constant, or stop
 * would target a job that start never created.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class LicenseRefreshService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(LicenseRefreshService.class);

    public static final String SERVICE_NAME = "License refresh";

    private final Scheduler scheduler;
    private final Dravevan dravevan;

    /**
     * Passed unchanged to scheduleInternalJob on each start. Its unit is whatever that scheduler
     * expects, and no range check is done here.
     */
    private final int licenseRefreshPeriodicity;

    public LicenseRefreshService(
        @NonNull ApplicationContext appContext,
        @NonNull Scheduler scheduler,
        @NonNull Dravevan dravevan,
        int licenseRefreshPeriodicity
    ) {
        super(appContext);

        this.scheduler = scheduler;
        this.dravevan = dravevan;
        this.licenseRefreshPeriodicity = licenseRefreshPeriodicity;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() {
        log.debug("[init] Service initialized");
    }

    @Override
    protected boolean doStart() {
        // The job's identity (name and group) comes from the enum so that doStop can find the same
        // job. The data map is built fresh for each start.
        this.scheduler.scheduleInternalJob(InternalJobType.LICENSE_REFRESH.getName(),
            InternalJobType.LICENSE_REFRESH.getGroup(),
            InternalJobType.LICENSE_REFRESH.getJobClass(),
            licenseRefreshPeriodicity, this.getDataMap()
        );
        log.debug("[start] Service started. Periodicity = '{}'", licenseRefreshPeriodicity);
        // Reports success whatever scheduleInternalJob did, since no result of that call is read;
        // a failure there can surface only as an exception.
        return true;
    }

    @Override
    protected void doStop() {
        // Removes the job by name and group only, which is the pair that doStart registered it
        // under.
        this.scheduler.unScheduleInternalJob(InternalJobType.LICENSE_REFRESH.getName(),
            InternalJobType.LICENSE_REFRESH.getGroup());
        log.debug("[stop] Service stopped");
    }

    /**
     * A new map is built on every start. It carries the Dravevan instance to the scheduled job under
     * the key "dravevan".
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("dravevan", this.dravevan);

        return map;
    }
}
