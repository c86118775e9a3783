/*
 * Gives the UI schedule management by delegating every call to the private schedule service held
 * in its one final field. Calls that create, delete or change the default schedule log the user
 * and target first and pass the user on. Lookups, paging, counting, task listings and cron
 * conversions forward without logging and without a user. Lombok null-checks the @NonNull
 * parameters before anything else runs, while search text may be null. Checked ServiceExceptions
 * from the private service pass up unchanged.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Implementation of the public service to be used by the UI, providing all necessary schedule operations as a convenient facade for the UI.
 *
 */

@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class VaadinScheduleServiceImpl implements VaadinScheduleService {

    /**
     * Private service to be used by this implementation facade
     */
    @NonNull
    private final PrivateScheduleService privateScheduleService;

    @Override
    public ScheduleEntity createSchedule(@NonNull final CreateScheduleDto createScheduleDto, @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        log.info("User '{}' creating new '{}'", dravevanUser.getUsername(), createScheduleDto);
        // Both the DTO and the user go to the private service, and the entity it returns is handed
        // back as is.
        return this.privateScheduleService.createSchedule(createScheduleDto, dravevanUser);
    }

    @Override
    public ScheduleEntity convertCreateScheduleDto(@NonNull final CreateScheduleDto createScheduleDto) throws ServiceException {
        // Unlike createSchedule, this takes no user and writes no log line; it only returns the
        // private service's conversion of the DTO.
        return privateScheduleService.convertCreateScheduleDto(createScheduleDto);
    }

    @Override
    public void deleteSchedules(@NonNull final Collection<ScheduleEntity> schedules, @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        // The whole collection is logged as one value. An empty collection passes the null check
        // and is still forwarded.
        log.info("User '{}' deleting schedules '{}'", dravevanUser.getUsername(), schedules);
        this.privateScheduleService.deleteSchedules(schedules, dravevanUser);
    }

    @Override
    public Tuple<ScheduleEntity, ScheduleEntity> makeScheduleDefault(@NonNull final ScheduleEntity schedule,
                                                                     @NonNull final DravevanUser dravevanUser)
            throws ServiceException {
        log.info("User '{}' making default '{}'", dravevanUser.getUsername(), schedule);
        // The pair from the private service is returned unchanged, and that service decides which
        // entity goes in each slot.
        return this.privateScheduleService.makeScheduleDefault(schedule, dravevanUser);
    }

    @Override
    public boolean scheduledTasksExist() {
        return this.privateScheduleService.scheduledTasksExist();
    }

    @Override
    public Set<ScheduleEntity> getSchedules() {
        return this.privateScheduleService.getSchedules();
    }

    @Override
    public Page<ScheduleEntity> getSchedules(@NonNull final Pageable pageable) {
        // This overload returns a Page for the given Pageable, while the no-argument one returns a
        // Set.
        return this.privateScheduleService.getSchedules(pageable);
    }

    @Override
    public List<ScheduledTask> getScheduledImportTasks() {
        return this.privateScheduleService.getScheduledImportTasks();
    }

    @Override
    public List<ScheduledTask> getScheduledScanTasks() {
        return this.privateScheduleService.getScheduledScanTasks();
    }

    @Override
    public List<ScheduledTask> getScheduledPushTasks() {
        return this.privateScheduleService.getScheduledPushTasks();
    }

    @Override
    public List<ScheduledTask> getScheduledRetentionCleanupJobs() {
        return this.privateScheduleService.getScheduledRetentionCleanupJobs();
    }

    @Override
    public List<ScheduleEntity> pageAndSearchSchedules(final String searchText, @NonNull final Pageable pageable) {
        // searchText is not null-checked, so a null is forwarded as it is. Use the same text with
        // countAndSearchSchedules so the count matches the pages.
        return this.privateScheduleService.pageAndSearchSchedules(searchText, pageable);
    }

    @Override
    public long countAndSearchSchedules(final String searchText) {
        return this.privateScheduleService.countAndSearchSchedules(searchText);
    }

    @Override
    public ScheduleEntity getSchedule(@NonNull final Long scheduleId) {
        // scheduleId is a boxed Long, so @NonNull rejects a null with a NullPointerException
        // before the lookup.
        return this.privateScheduleService.getSchedule(scheduleId);
    }

    @Override
    public String cronExpressionAsPrettyString(@NonNull final String cronExpression) throws ServiceException {
        // The ServiceException comes from the private service, and this layer does no cron
        // checking of its own.
        return this.privateScheduleService.cronExpressionAsPrettyString(cronExpression);
    }

    @Override
    public String schedulePeriodicityAsCronExpression(@NonNull final SchedulePeriodicityDto schedulePeriodicity) throws ServiceException {
        // The conversion is done entirely by the private service, and the cron string is returned
        // as it produced it.
        return this.privateScheduleService.schedulePeriodicityAsCronExpression(schedulePeriodicity);
    }
}
