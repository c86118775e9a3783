package net.dravevan.business.licensing;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractSystemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

/**
 * <p>LicensingOfflineService class.</p>
 *
 */
public class LicensingOfflineService extends AbstractSystemService {

    /**
     * Constant <code>log</code>
     */
    private static final Logger log = LoggerFactory.getLogger(LicensingOfflineService.class);
    /**
     * Constant <code>SERVICE_NAME="Licensing offline"</code>
     */
    public static final String SERVICE_NAME = "Licensing offline";
    /**
     * Field scheduler
     */
    private final Scheduler scheduler;

    /**
     * Field dravevan
     */
    private final Dravevan dravevan;

    /**
     * Field offlineMaxTimeAllowed
     */
    private final int offlineMaxTimeAllowed;

    /**
     * Field reachabilityCheckPeriodicity
     */
    private final int reachabilityCheckPeriodicity;

    /**
     * <p>Constructor for LicensingOfflineService.</p>
     *  @param appContext                   a {@link org.springframework.context.ApplicationContext} object
     * @param scheduler                    a {@link software.pritanor.scheduler.Scheduler} object
     * @param dravevan                       a {@link net.dravevan.system.Dravevan} object
     * @param offlineMaxTimeAllowed        a int
     * @param reachabilityCheckPeriodicity a int
     */
    LicensingOfflineService(ApplicationContext appContext,
                            Scheduler scheduler,
                            Dravevan dravevan,
                            int offlineMaxTimeAllowed,
                            int reachabilityCheckPeriodicity) {
        super(appContext);
        this.scheduler = scheduler;
        this.dravevan = dravevan;
        this.offlineMaxTimeAllowed = offlineMaxTimeAllowed;
        this.reachabilityCheckPeriodicity = reachabilityCheckPeriodicity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doInit() {
        log.debug("[init] Service '{}' initialized", this.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean doStart() {
        // offlineMaxTimeAllowed is the repeat interval here, so the overlap check runs once per
        // allowed offline window. Each job gets its own data map holding the Dravevan instance under
        // the key "dravevan".
        scheduler.scheduleInternalJob(InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK.getName(),
                InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK.getGroup(),
                InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK.getJobClass(),
                // interval
                offlineMaxTimeAllowed,
                getDataMap()
        );

        // schedule licensing reachability
        scheduler.scheduleInternalJob(InternalJobType.LICENSING_REACHABILITY.getName(),
                InternalJobType.LICENSING_REACHABILITY.getGroup(),
                InternalJobType.LICENSING_REACHABILITY.getJobClass(),
                reachabilityCheckPeriodicity,
                getDataMap()
        );

        log.debug("[start] '{}' service started.", this.getName());
        // Start reports success once both jobs are scheduled. An exception from the scheduler
        // propagates instead of returning false.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doStop() {
        // Jobs are removed by the same name and group pairs used in doStart. If those pairs
        // diverge, the jobs stay scheduled after the service stops.
        scheduler.unScheduleInternalJob(InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK.getName(),
                InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK.getGroup()
        );

        scheduler.unScheduleInternalJob(InternalJobType.LICENSING_REACHABILITY.getName(),
                InternalJobType.LICENSING_REACHABILITY.getGroup()
        );

        log.debug("[stop] '{}' service stopped", this.getName());
    }

    /**
     * A new map is built on every call, so the two jobs never share one map instance.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("dravevan", this.dravevan);
        return map;
    }
}
