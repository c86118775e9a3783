/*
 * Runs a periodic LICENSING_VERSION_CHECK internal job for as long as the service is started, with
 * a fixed period given at construction. doInit only logs. doStart registers the job with the
 * scheduler and always reports success, and doStop removes it by job type alone, with no schedule
 * entity involved.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ProductVersionCheckService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckService.class);

    public static final String SERVICE_NAME = "Product version check";

    private final Scheduler scheduler;
    private final Dravevan dravevan;

    /**
     * Interval between checks, which the start log reports in seconds; passed unchanged to the
     * scheduler.
     */
    private final int checkPeriodicity;

    public ProductVersionCheckService(ApplicationContext appContext, Scheduler scheduler, Dravevan dravevan,
            int checkPeriodicity) {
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
        // There is no enabled flag or null check here, so every start schedules the job and
        // returns true.
        this.scheduler.scheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK, checkPeriodicity, getDataMap());
        log.debug("[start] '{}' service started. Version check periodicity = '{}' second(s)", this.getName(),
                checkPeriodicity);
        return true;
    }

    @Override
    protected void doStop() {
        this.scheduler.unScheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK);
        log.debug("[stop] '{}' service stopped", this.getName());
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * The job receives only the Dravevan instance, under the key "dravevan".
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("dravevan", this.dravevan);
        return map;
    }
}
