/*
 * Keeps the schedules attached to push presets and runs them as CONFIG_PUSH jobs with the
 * Scheduler while the service is started. doInit collects the schedule of every preset the
 * repository returns with a non-null schedule, doStart registers a job per schedule and doStop
 * unregisters them. The schedule set is a concurrent set rather than guarded by synchronized
 * methods, and add or remove only touch the Scheduler while the service runs. The ID-based
 * variants load the schedule first and throw NotFoundException for an unknown ID before anything
 * changes.
 */
package net.dravevan.business.core.service;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.Schedule;
import net.dravevan.service.NotFoundException;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.springframework.context.ApplicationContext;

@Slf4j
public class InternalPushService extends AbstractGroupService {

    public static final String SERVICE_NAME = "Config push";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final PushPresetRepository pushPresetRepo;
    private final ScheduleRepository scheduleRepo;
    private final DeviceRepository deviceRepo;

    /**
     * A concurrent set lets doStart and doStop iterate while addSchedule or removeSchedule run
     * elsewhere without ConcurrentModificationException; the loops may or may not see such a
     * concurrent change.
     */
    private final Set<Schedule> schedules = Sets.newConcurrentHashSet();

    public InternalPushService(@NonNull ApplicationContext appContext,
                               @NonNull Scheduler scheduler,
                               @NonNull CoreApi coreApi,
                               @NonNull PushPresetRepository pushPresetRepo,
                               @NonNull ScheduleRepository scheduleRepo,
                               @NonNull DeviceRepository deviceRepo) {
        super(appContext);

        this.scheduler = scheduler;
        this.coreApi = coreApi;
        this.pushPresetRepo = pushPresetRepo;
        this.scheduleRepo = scheduleRepo;
        this.deviceRepo = deviceRepo;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group ID = '{}'", getName(), getGroup().getId());

            Collection<PushPreset> scheduledConfigs = pushPresetRepo.findAllByScheduleIsNotNull();

            // Presets sharing a schedule add it once, so the logged schedule count can be lower
            // than the config count.
            scheduledConfigs.forEach(config -> schedules.add(config.getSchedule()));

            log.debug("[init] Service '{}' initialized. Found '{}' schedules with config count '{}'. " +
                            " Group ID = '{}'", getName(), schedules.size(), scheduledConfigs.size(),
                    getGroup().getId());
        } catch (Exception ex) {
            // Every failure is wrapped in ServiceInitException, keeping the original exception as
            // the cause.
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        for (Schedule schedule : schedules) {
            scheduler.scheduleJob(UserJobType.CONFIG_PUSH, schedule, getDataMap());
        }

        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (Schedule schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH, schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * Each CONFIG_PUSH job receives these dependencies, including deviceRepo, under the listed
     * keys.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("pushPresetRepo", pushPresetRepo);
        map.put("coreApi", coreApi);
        map.put("scheduleRepo", scheduleRepo);
        map.put("deviceRepo", deviceRepo);
        map.put("group", getGroup());

        return map;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    public void removeSchedule(Schedule schedule) {
        // Removal of a schedule not in the set returns early and leaves the Scheduler untouched.
        if (!schedules.remove(schedule)) {
            return;
        }
        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        // While stopped no job is registered, so only the set entry is dropped.
        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH, schedule);
        }
    }

    public void removeScheduleByScheduleId(@NonNull Long scheduleId) throws NotFoundException {
        // An unknown ID throws NotFoundException here, before the set or the Scheduler is touched.
        Schedule schedule = scheduleRepo.findById(scheduleId)
                .orElseThrow(() -> new NotFoundException("Schedule not found"));

        // The loaded schedule is removed only if it equals one already in the set.
        removeSchedule(schedule);
    }

    public void addSchedule(Schedule schedule) {
        // A schedule already in the set returns early, so no second job is scheduled for it.
        if (!schedules.add(schedule)) {
            return;
        }

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        // When stopped the schedule waits in the set until the next doStart registers it.
        if (isRunning()) {
            scheduler.scheduleJob(UserJobType.CONFIG_PUSH, schedule, getDataMap());
        }
    }

    public void addScheduleByScheduleId(@NonNull Long scheduleId) throws NotFoundException {
        // Same lookup as for removal; a missing schedule ID throws before addSchedule runs.
        Schedule schedule = scheduleRepo.findById(scheduleId)
                .orElseThrow(() -> new NotFoundException("Schedule not found"));

        addSchedule(schedule);
    }
}
