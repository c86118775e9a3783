/*
 * Manages the set of schedules under which NMS sync jobs run. At init the set is filled from one
 * of two sources. When the panopta profile is active, it holds a single schedule built from
 * hosting-partner properties. Otherwise it holds the schedule of every sync preset that has one.
 * The start hook registers one NMS_SYNC job per schedule and the stop hook removes them. schedule
 * and unschedule look a schedule up by id and change the set at any time, but touch the scheduler
 * only while the service is running.
 */
package net.dravevan.system.service.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.unsorted.ConversionException;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.data.ScheduleRepresentationConverter;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Profiles;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;
import software.pritanor.dravevan.partner.panopta.HostingPartnerProperties;

public class NmsSyncService extends AbstractGroupService implements NmsSyncScheduler {

    private static final Logger log = LoggerFactory.getLogger(NmsSyncService.class);

    public static final String SERVICE_NAME = "NMS sync";

    private final Scheduler scheduler;
    private final SyncUseCase syncUseCase;
    private final ObjectProvider<HostingPartnerProperties> hostingPartnerProperties;
    private final SyncPresetRepository syncPresetRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * Duplicates are judged by ScheduleEntity's equals and hashCode, so presets that return equal
     * schedules add it once and produce one job.
     */
    private final Set<ScheduleEntity> schedules = new HashSet<>();

    @Builder
    public NmsSyncService(
        @NonNull ApplicationContext appContext,
        @NonNull Scheduler scheduler,
        @NonNull SyncUseCase syncUseCase,
        @NonNull ObjectProvider<HostingPartnerProperties> hostingPartnerProperties,
        @NonNull SyncPresetRepository syncPresetRepo,
        @NonNull ScheduleRepository scheduleRepo
    ) {
        super(appContext);

        this.scheduler = scheduler;
        this.syncUseCase = syncUseCase;
        this.hostingPartnerProperties = hostingPartnerProperties;
        this.syncPresetRepo = syncPresetRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        log.debug("[init] Initializing '{}' service.", this.getName());
        try {

            // Panopta mode needs exactly one sync preset in total, and it must have importer type
            // PANOPTA. A count of 0 also fails the first check. The schedule itself then comes
            // from properties, not from the preset.
            if (isPanoptaProfileActive()) {
                log.debug("[init] Panopta profile active, scheduling sync preset...");

                if(syncPresetRepo.count() != 1) {
                    throw new ServiceInitException("Panopta profile active, but multiple sync presets found");
                }

                if(syncPresetRepo.countByImporterType(ImporterType.PANOPTA) == 0) {
                    throw new ServiceInitException("Panopta profile active, but no sync preset found");
                }

                schedules.add(buildScheduleFromProperties());

                log.debug("[init] Panopta sync preset scheduled");
            } else {
                log.debug("[init] Fetching all scheduled NMS sync presets...");
                // Only presets with a schedule are loaded; presets without one get no job from
                // this service at init.
                Set<SyncPreset> scheduledSyncPresets = this.syncPresetRepo.findAllByScheduleIsNotNull();

                scheduledSyncPresets.forEach( (syncPreset) -> {
                    schedules.add(syncPreset.getSchedule());
                });

                log.debug("[init] Scheduled '{}' NMS sync presets", scheduledSyncPresets.size());
            }

        } catch(Exception ex) {
            // Every failure, including the ServiceInitExceptions thrown just above, is logged and
            // wrapped again in a new ServiceInitException with the same message and the original
            // exception as its cause.
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }

    }

    @Override
    protected boolean doStart() {
        // Each schedule becomes its own job in the NMS_SYNC group, and each call gets a fresh data
        // map holding the sync use case, both repositories and the environment.
        for (ScheduleEntity schedule : this.schedules) {
            this.scheduler.scheduleJob(UserJobType.NMS_SYNC.getGroup(), UserJobType.NMS_SYNC.getJobClass(),
                schedule, this.getDataMap()
            );
        }
        log.debug("[start] '{}' service started", this.getName());
        return true;
    }

    @Override
    protected void doStop() {
        // Removes each job by group and schedule only, mirroring the pair used in doStart.
        for (ScheduleEntity schedule : this.schedules) {
            this.scheduler.unscheduleJob(UserJobType.NMS_SYNC.getGroup(), schedule);
        }
        log.debug("[stop] '{}' service stopped", this.getName());
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    private void addSchedule(@NonNull ScheduleEntity schedule) {
        // Set.add returns false for a schedule already present, so a repeated call neither logs
        // nor registers a second job.
        if (!this.schedules.add(schedule)) {
            return;
        }
        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'",
            schedule, Arrays.toString(this.schedules.toArray()));

        // While the service is stopped the schedule is only remembered; doStart registers it later
        // from the set.
        if (this.isRunning()) {
            this.scheduler.scheduleJob(UserJobType.NMS_SYNC.getGroup(), UserJobType.NMS_SYNC.getJobClass(),
                schedule, this.getDataMap()
            );
        }
    }

    private void removeSchedule(@NonNull ScheduleEntity schedule) {
        // Set.remove returns false for an unknown schedule, so nothing is logged or unscheduled in
        // that case.
        if (!this.schedules.remove(schedule)) {
            return;
        }
        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'",
            schedule, Arrays.toString(this.schedules.toArray()));

        if (this.isRunning()) {
            this.scheduler.unscheduleJob(UserJobType.NMS_SYNC.getGroup(), schedule);
        }
    }

    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("syncUseCase", this.syncUseCase);
        map.put("syncPresetRepo", this.syncPresetRepo);
        map.put("scheduleRepo", this.scheduleRepo);
        map.put("environment", this.getAppContext().getEnvironment());

        return map;
    }

    /**
     * Schedules the {@link ScheduleEntity} with the given id.
     *
     * @param scheduleId Id of {@link ScheduleEntity} to be scheduled.
     */
    public void schedule(@NonNull Long scheduleId) {
        // A null result (checked below) means the id is unknown, and the call then does nothing.
        ScheduleEntity schedule = this.scheduleRepo.findById(scheduleId);
        if (Objects.nonNull(schedule)) {
            this.addSchedule(schedule);
        }
    }

    /**
     * Unschedules the {@link ScheduleEntity} with the given id.
     *
     * @param scheduleId Id of {@link ScheduleEntity} to be unscheduled.
     */
    public void unschedule(@NonNull Long scheduleId) {
        // The schedule is dropped only when no sync preset still uses it. For example, if two
        // presets share a schedule and one is detached, the usage is 1 and the job stays for the
        // other preset.
        if (this.syncPresetRepo.getScheduleUsage(scheduleId) == 0) {
            ScheduleEntity schedule = this.scheduleRepo.findById(scheduleId);
            if (Objects.nonNull(schedule)) {
                this.removeSchedule(schedule);
            }
        }
    }

    private boolean isPanoptaProfileActive() {
        // True when the "panopta" profile is among the environment's active profiles.
        return this.getAppContext().getEnvironment().acceptsProfiles(Profiles.of("panopta"));
    }

    private ScheduleEntity buildScheduleFromProperties() throws ServiceInitException {
        // getIfAvailable gives null when no such bean is defined, which is turned into an init
        // failure below.
        HostingPartnerProperties props = hostingPartnerProperties.getIfAvailable();

        if(props == null) {
            throw new ServiceInitException("Panopta profile active but hosting partner properties not configured");
        }

        try {
            // A ConversionException from the converter is wrapped here, and doInit's catch then
            // wraps it once more.
            CreateScheduleDto dto = new CreateScheduleDto(props.getSchedule());
            return ScheduleRepresentationConverter.getInstance().convertCreateScheduleDto(dto);
        } catch (ConversionException e) {
            throw new ServiceInitException(e.getMessage(), e);
        }
    }
}
