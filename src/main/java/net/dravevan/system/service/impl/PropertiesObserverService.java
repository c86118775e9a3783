/*
 * Runs a periodic internal scheduler job of the properties-observing type while the service is
 * started. doStart registers the job with the configured periodicity and a data map carrying the
 * group, group repository and config file. doStop removes the job by the same name and group, so
 * each start must be paired with a stop for the job to go away.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class PropertiesObserverService extends AbstractGroupService {
    
    private static final Logger log = LoggerFactory.getLogger(PropertiesObserverService.class);

    public static final String SERVICE_NAME = "Properties file observer";

    private final Scheduler scheduler;
    private final DravevanConfigFile dravevanConfigFile;
    private final GroupRepository groupRepo;
    /**
     * Passed unchanged to the scheduler, so its unit is whatever scheduleInternalJob expects.
     */
    private final int periodicity;

    public PropertiesObserverService(@NonNull ApplicationContext appContext, @NonNull Scheduler scheduler,
                                     @NonNull DravevanConfigFile dravevanConfigFile, int periodicity, @NonNull GroupRepository groupRepo) {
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

        // Name, group and job class all come from one enum constant, which lets doStop find this
        // job again with only name and group.
        scheduler.scheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING.getName(),
                InternalJobType.PROPERTIES_OBSERVING.getGroup(), InternalJobType.PROPERTIES_OBSERVING.getJobClass(),
                this.periodicity, getDataMap());

        log.debug("[start] '{}' service started", getName());
        
        // Reports success whenever scheduleInternalJob returns; a failure there shows only if it
        // throws.
        return true;
    }

    @Override
    protected void doStop() {
        scheduler.unScheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING.getName(),
                InternalJobType.PROPERTIES_OBSERVING.getGroup());
        
        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * A new map is built on each start; the keys are the names under which the job is handed these
     * objects.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("group", getGroup());
        map.put("groupRepo", this.groupRepo);
        map.put("dravevanConfigFile", this.dravevanConfigFile);
        return map;
    }

}
