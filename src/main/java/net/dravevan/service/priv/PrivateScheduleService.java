/*
 * Declares schedule management: turning a CreateScheduleDto into a ScheduleEntity, creating,
 * deleting and making a schedule the default, listing schedules and the scheduled tasks of each
 * job type, and converting between periodicity settings, cron expressions and readable text.
 */
package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface PrivateScheduleService extends PrivateService {

    ScheduleEntity createSchedule(@NonNull CreateScheduleDto dto, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Unlike createSchedule, this conversion takes no user.
     */
    ScheduleEntity convertCreateScheduleDto(@NonNull CreateScheduleDto dto) throws ServiceException;

    void deleteSchedules(@NonNull Collection<ScheduleEntity> schedules, @NonNull DravevanUser contextUser) throws ServiceException;

    /**
     * The result pairs two ScheduleEntity values, so a caller gets both schedules touched by the
     * change from one call.
     */
    Tuple<ScheduleEntity, ScheduleEntity> makeScheduleDefault(@NonNull ScheduleEntity schedule, @NonNull DravevanUser user) throws ServiceException;

    boolean scheduledTasksExist();

    Set<ScheduleEntity> getSchedules();

    Page<ScheduleEntity> getSchedules(@NonNull Pageable pageable);

    List<ScheduledTask> getScheduledImportTasks();

    List<ScheduledTask> getScheduledScanTasks();

    /**
     * Only this task getter declares a read-only transaction at interface level; the other task
     * getters declare none here.
     */
    @Transactional(readOnly = true)
    List<ScheduledTask> getScheduledPushTasks();

    List<ScheduledTask> getScheduledRetentionCleanupJobs();

    /**
     * The page and count methods are meant to be called with the same search term so the total
     * matches the paged rows; the term may be null.
     */
    List<ScheduleEntity> pageAndSearchSchedules(String searchTerm, @NonNull Pageable page);

    long countAndSearchSchedules(String searchTerm);

    ScheduleEntity getSchedule(@NonNull Long id);

    /**
     * Both cron conversions declare ServiceException, so a caller must handle input that cannot be
     * converted as a checked error.
     */
    String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ServiceException;

    String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto periodicity) throws ServiceException;
}
