/*
 * Keeps a set of schedules for NMS sync jobs and registers each one with the scheduler while the
 * service runs. At init it fills the set in one of two ways: when the panopta profile is active,
 * it builds one schedule from the hosting partner properties; otherwise it takes the schedule of
 * every sync preset that has one. Start schedules and stop unschedules every schedule in the set,
 * using the NMS_SYNC job type. At runtime, schedule and unschedule change the set, and they only
 * touch the scheduler while the service is running, so anything added while stopped is picked up
 * by the next start.
 */
package net.dravevan._new.application.sync.adapter.scheduler;

import com.querydsl.core.BooleanBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.HostingPartnerProperties;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetRepository;
import net.dravevan._new.application.sync.use_case.sync.SyncUseCase;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.ScheduleRepresentationConverter;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.schema.Schedule;
import net.dravevan.data.schema.job.sync.preset.QSyncPreset;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ConversionException;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Profiles;

@Slf4j
public class NmsSyncService extends AbstractGroupService implements NmsSyncScheduler {

    public static final String SERVICE_NAME = "NMS sync";

    private final Scheduler scheduler;
    private final SyncUseCase syncUseCase;
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;
    private final SyncPresetRepository syncPresetRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * Shared by init, start, stop and the runtime schedule calls. Because it is a HashSet,
     * duplicates are judged by Schedule's equals and hashCode, and a schedule equal to one already
     * held is kept only once.
     */
    private final Set<Schedule> schedules = new HashSet<>();

    @Builder
    public NmsSyncService(@NonNull ApplicationContext appContext, @NonNull Scheduler scheduler, @NonNull SyncUseCase syncUseCase, @NonNull ObjectProvider<HostingPartnerProperties> hostingPartnerProperties, @NonNull SyncPresetRepository syncPresetRepo, @NonNull ScheduleRepository scheduleRepo) {
        super(appContext);
        this.scheduler = scheduler;
        this.syncUseCase = syncUseCase;
        this.hostingPartnerProperties = hostingPartnerProperties;
        this.syncPresetRepo = syncPresetRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        log.debug("[init] Initializing '{}' service.", getName());

        try {
            if (isPanoptaProfileActive()) {
                log.debug("[init] Panopta profile active, scheduling sync preset...");

                // In panopta mode the preset table must hold exactly one row, so a count of 0
                // fails here just as a count of 2 does.
                if (syncPresetRepo.count(new BooleanBuilder()) != 1L) {
                    throw new ServiceInitException("Panopta profile active, but multiple sync presets found");
                }

                // That single preset must also use the PANOPTA importer, or init fails.
                if (!syncPresetRepo.exists(new BooleanBuilder(QSyncPreset.syncPreset.importerType.eq(ImporterType.PANOPTA)))) {
                    throw new ServiceInitException("Panopta profile active, but no sync preset found");
                }

                // The schedule comes from the hosting partner properties, not from the preset row,
                // so this branch never reads the preset's own schedule.
                schedules.add(buildScheduleFromProperties());
                log.debug("[init] Panopta sync preset scheduled");
            } else {
                log.debug("[init] Fetching all scheduled NMS sync presets...");
                Set<SyncPreset> scheduledSyncPresets = syncPresetRepo.findAllByScheduleIsNotNull();
                // Presets whose Schedule objects are equal collapse into one set entry, so the
                // logged number counts presets, not distinct schedules.
                scheduledSyncPresets.forEach(syncPreset -> schedules.add(syncPreset.getSchedule()));
                log.debug("[init] Scheduled '{}' NMS sync presets", scheduledSyncPresets.size());
            }
        } catch (Exception e) {
            // Every exception lands here, including the ServiceInitExceptions thrown above, and
            // each is rethrown wrapped in a new ServiceInitException with the same message.
            log.info("Failed to init service. Reason = '{}'", e.getMessage());
            throw new ServiceInitException(e.getMessage(), e);
        }
    }

    @Override
    protected boolean doStart() {
        for (Schedule schedule : schedules) {
            scheduler.scheduleJob(UserJobType.NMS_SYNC, schedule, getDataMap());
        }

        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (Schedule schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.NMS_SYNC, schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * The return value of the set's add serves as the duplicate check. While the service is
     * stopped, the schedule is only stored, and doStart registers it later.
     */
    private void addSchedule(@NonNull Schedule schedule) {
        if (!schedules.add(schedule)) {
            // already scheduled
            return;
        }

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        if (isRunning()) {
            // service is running so schedule the new one
            scheduler.scheduleJob(UserJobType.NMS_SYNC, schedule, getDataMap());
        }
    }

    /**
     * Mirrors addSchedule: an absent schedule is ignored, and the scheduler is only called while
     * the service is running.
     */
    private void removeSchedule(@NonNull Schedule schedule) {
        if (!schedules.remove(schedule)) {
            // nothing to remove
            return;
        }

        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        if (isRunning()) {
            // service is running so unschedule the removed one
            scheduler.unscheduleJob(UserJobType.NMS_SYNC, schedule);
        }
    }

    /**
     * Builds a new map on each call, so every registered job gets its own map holding the use
     * case, both repositories and the Spring environment under fixed string keys.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("syncUseCase", syncUseCase);
        map.put("syncPresetRepo", syncPresetRepo);
        map.put("scheduleRepo", scheduleRepo);
        map.put("environment", getAppContext().getEnvironment());

        return map;
    }

    @Override
    public void schedule(@NonNull Long scheduleId) {
        scheduleRepo.findById(scheduleId).ifPresent(this::addSchedule);
    }

    @Override
    public void unschedule(@NonNull Long scheduleId) {
        // A schedule still used by any preset stays registered. For example, if two presets share
        // schedule 7 and one of them drops it, the usage is 1 and nothing changes. Only at zero
        // usages is the schedule looked up and removed.
        if (syncPresetRepo.getScheduleUsage(scheduleId) == 0) {
            // schedule no longer in use so unschedule it if exists
            scheduleRepo.findById(scheduleId).ifPresent(this::removeSchedule);
        }
    }

    private boolean isPanoptaProfileActive() {
        return getAppContext().getEnvironment().acceptsProfiles(Profiles.of("panopta"));
    }

    private Schedule buildScheduleFromProperties() throws ServiceInitException {
        // getIfAvailable returns null when no such bean exists, and the next check turns that into
        // an init failure.
        HostingPartnerProperties props = hostingPartnerProperties.getIfAvailable();

        if (props == null) {
            throw new ServiceInitException("Panopta profile active but hosting partner properties not configured");
        }

        try {
            // The configured schedule representation is wrapped in a DTO and converted. A
            // ConversionException becomes a ServiceInitException, so a bad property value stops
            // init.
            CreateScheduleDto dto = new CreateScheduleDto(props.getSchedule());
            return ScheduleRepresentationConverter.getInstance().convertCreateScheduleDto(dto);
        } catch (ConversionException e) {
            throw new ServiceInitException(e.getMessage(), e);
        }
    }
}
