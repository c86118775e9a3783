/*
 * Runs a periodic properties observing job for a group service through the scheduler. Starting
 * schedules an internal job of type PROPERTIES_OBSERVING at the configured periodicity, and
 * stopping unschedules that job type. The job is handed a data map holding the service's group,
 * the group repository and the config file, so the observing work happens in the job while this
 * class only manages its schedule.
 */
package net.dravevan.business.file;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class PropertiesObserverService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(PropertiesObserverService.class);

    public static final String SERVICE_NAME = "Properties file observer";

    private final Scheduler scheduler;
    private final DravevanConfigFile dravevanConfigFile;
    private final GroupRepository groupRepo;
    /**
     * Passed unchanged to the scheduler as the job interval, with no range check here.
     */
    private final int periodicity;

    public PropertiesObserverService(@NonNull ApplicationContext appContext,
                                     @NonNull Scheduler scheduler,
                                     @NonNull DravevanConfigFile dravevanConfigFile,
                                     int periodicity,
                                     @NonNull GroupRepository groupRepo) {
        super(appContext);

        this.scheduler = scheduler;
        this.dravevanConfigFile = dravevanConfigFile;
        this.periodicity = periodicity;
        this.groupRepo = groupRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() {
        log.debug("[init] Service '{}' initialized", getName());
    }

    @Override
    protected boolean doStart() {
        // The data map is built anew on each start, so the group it carries is read at start time
        // rather than at construction.
        scheduler.scheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING, periodicity, getDataMap());
        log.debug("[start] '{}' service started", getName());
        // Returns true whenever scheduleInternalJob returns normally.
        return true;
    }

    @Override
    protected void doStop() {
        scheduler.unScheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING);
        log.debug("[stop] '{}' service stopped", getName());
    }

    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        // The job receives the group, repository and config file under these three string keys.
        map.put("group", getGroup());
        map.put("groupRepo", groupRepo);
        map.put("dravevanConfigFile", dravevanConfigFile);
        return map;
    }

}
