/*
 * Runs license refreshing as a lifecycle service. Starting registers a recurring internal
 * scheduler job with the configured periodicity and a data map that carries the Dravevan instance.
 * Stopping removes that job by its type, and init only logs.
 */
package net.dravevan.business.licensing;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractGroupService;

import org.springframework.context.ApplicationContext;

@Slf4j
public class LicenseRefreshService extends AbstractGroupService {

    public static final String SERVICE_NAME = "License refresh";

    private final Scheduler scheduler;
    private final Dravevan dravevan;
    /**
     * Passed unchanged to the scheduler as the job's periodicity; this class does no range check
     * on it.
     */
    private final int licenseRefreshPeriodicity;

    LicenseRefreshService(@NonNull ApplicationContext appContext, @NonNull Scheduler scheduler,
                                 @NonNull Dravevan dravevan, int licenseRefreshPeriodicity) {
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
        this.scheduler.scheduleInternalJob(InternalJobType.LICENSE_REFRESH, this.licenseRefreshPeriodicity, getDataMap());

        log.debug("[start] Service started. Periodicity = '{}'", this.licenseRefreshPeriodicity);

        // Start reports success once scheduling returns; an exception from scheduleInternalJob
        // propagates instead of yielding false.
        return true;
    }

    @Override
    protected void doStop() {
        // The job is identified by its type alone, so stop needs no handle kept from start.
        this.scheduler.unScheduleInternalJob(InternalJobType.LICENSE_REFRESH);

        log.debug("[stop] Service stopped");
    }

    /**
     * A fresh map per call; the job receives the Dravevan instance under the key "dravevan".
     */
    private Map<String, Object> getDataMap() {

        Map<String, Object> map = new HashMap<>();
        map.put("dravevan", this.dravevan);

        return map;
    }
}
