/*
 * Schedules configuration push jobs defined by push presets. doInit gathers the schedules
 * referenced by presets into a concurrent set. doStart and doStop register or remove one
 * CONFIG_PUSH job per schedule, and the add and remove methods keep the scheduler in step while
 * the service is running. The id-based variants look a schedule up in the repository first and do
 * nothing when it is not found. Besides CoreApi and the preset and schedule repositories, the job
 * data map also carries the device repository.
 */
package net.dravevan.system.service.impl;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class InternalPushService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(InternalPushService.class);
    public static final String SERVICE_NAME = "Config push";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final PushPresetRepository pushPresetRepo;
    private final ScheduleRepository scheduleRepo;
    private final DeviceRepository deviceRepo;
    /**
     * A concurrent set lets add, remove and the start and stop loops touch it from different
     * threads without locking. The loops in doStart and doStop iterate weakly consistently, so
     * they may see or miss schedules changed meanwhile.
     */
    private final Set<ScheduleEntity> schedules = Sets.newConcurrentHashSet();

    public InternalPushService(@NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final CoreApi coreApi,
            @NonNull final PushPresetRepository pushPresetRepo,
            @NonNull final ScheduleRepository scheduleRepo,
            @NonNull final DeviceRepository deviceRepo) {
        super(appContext);
        this.scheduler = scheduler;
        this.coreApi = coreApi;
        this.pushPresetRepo = pushPresetRepo;
        this.scheduleRepo = scheduleRepo;
        this.deviceRepo = deviceRepo;
    }

    /**
     * {@link AbstractGroupService#doInit()}
     *
     * @throws ServiceInitException
     */
    @Override
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group ID = '{}'", getName(), getGroup().getId());

            // Presets that share a schedule add it only once. For example, four presets over three
            // schedules log 3 schedules and 4 configs.
            final Collection<PushPresetEntity> scheduledConfigs = pushPresetRepo.findAllByScheduleIsNotNull();

            scheduledConfigs.forEach(config -> {
                schedules.add(config.getSchedule());
            });

            log.debug(
                    "[init] Service '{}' initialized. Found '{}' schedules with config count '{}'.  Group ID = '{}'",
                    getName(),
                    schedules.size(),
                    scheduledConfigs.size(),
                    getGroup().getId());

        } catch (Exception ex) {
            // Every failure is wrapped as ServiceInitException with its message and cause.
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    /**
     * {@link AbstractGroupService#doStart()}
     */
    @Override
    protected boolean doStart() {

        // One CONFIG_PUSH job per stored schedule, each given a freshly built data map.
        for (ScheduleEntity schedule : schedules) {
            scheduler.scheduleJob(
                    UserJobType.CONFIG_PUSH.getGroup(),
                    UserJobType.CONFIG_PUSH.getJobClass(),
                    schedule,
                    getDataMap());
        }

        log.debug("[start] '{}' service started", getName());

        return true;
    }

    /**
     * {@link AbstractGroupService#doStop()}
     */
    @Override
    protected void doStop() {

        // The set is left as is, so a later doStart registers the same schedules again.
        for (ScheduleEntity schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH.getGroup(), schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * New map per job with the push preset, schedule and device repositories, CoreApi and the
     * current group.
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

    /**
     * Unregister a schedule from service.
     *
     * @param schedule schedule to unregister.
     */
    public void removeSchedule(final ScheduleEntity schedule) {

        // remove returns false for an unknown schedule, so nothing is logged or unscheduled.
        if (!schedules.remove(schedule)) {
            return;
        }

        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        // While stopped only the set shrinks, so the next doStart will not register this schedule.
        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH.getGroup(), schedule);
        }

    }

    public void removeScheduleByScheduleId(@NonNull final Long scheduleId) {
        // Lombok's @NonNull rejects a null id before this lookup runs. A null lookup result is
        // ignored, so an unknown id is a silent no-op.
        ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

        if (Objects.nonNull(schedule)) {
            removeSchedule(schedule);
        }

    }

    /**
     * Register a schedule to the service and schedule its job if the service is running.
     *
     * @param schedule schedule to register.
     */
    public void addSchedule(final ScheduleEntity schedule) {

        // Duplicate adds return early, keeping one scheduled job per schedule through this path.
        if (!schedules.add(schedule)) {
            return;
        }

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        // When stopped, the schedule is stored and registered at the next doStart.
        if (isRunning()) {
            scheduler.scheduleJob(
                    UserJobType.CONFIG_PUSH.getGroup(),
                    UserJobType.CONFIG_PUSH.getJobClass(),
                    schedule,
                    getDataMap());
        }

    }

    public void addScheduleByScheduleId(@NonNull final Long scheduleId) {
        // Same lookup rules as removeScheduleByScheduleId: an id with no matching schedule is
        // skipped silently.
        ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

        if (Objects.nonNull(schedule)) {
            addSchedule(schedule);
        }

    }

}
