package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Schedule profiles: creation, deletion, default selection, listing, and cron translation in both
 * directions. Write operations need the acting user and can fail with ServiceException.
 */
public interface VaadinScheduleService extends PublicService {

    ScheduleEntity createSchedule(@NonNull CreateScheduleDto scheduleDto, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Takes no user, unlike createSchedule, but can still fail with ServiceException.
     */
    ScheduleEntity convertCreateScheduleDto(@NonNull CreateScheduleDto scheduleDto) throws ServiceException;

    /**
     * Delete multiple schedule profiles from the database.
     *
     * @param profiles profiles to delete
     * @param user     user to check business permissions
     * @throws ServiceException on business failure (non-existent id, illegal usage etc.)
     */
    void deleteSchedules(@NonNull Collection<ScheduleEntity> profiles, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Returns two ScheduleEntity values in a Tuple rather than one. Check the implementation for
     * which side holds which profile before relying on the order.
     */
    Tuple<ScheduleEntity, ScheduleEntity> makeScheduleDefault(@NonNull ScheduleEntity profile, @NonNull DravevanUser user) throws ServiceException;

    /**
     * Check if any scheduled tasks are defined within the application - backups or scans. The method checks if there
     * are any tasks saved in the database. This means that if a ScheduleProfile is saved, but it doesn't have any
     * associated scheduled tasks (for example a dummy default profile), this method will return false.
     *
     * @return true if at least one task exists, false if not
     */
    boolean scheduledTasksExist();

    /**
     * The unpaged overload returns a Set with no defined order. The paged overload below returns a
     * Page.
     */
    Set<ScheduleEntity> getSchedules();

    Page<ScheduleEntity> getSchedules(@NonNull Pageable pageable);

    /**
     * Four separate ScheduledTask lists, one each for import, scan, push and retention cleanup. A
     * caller that needs all of them must combine them itself.
     */
    List<ScheduledTask> getScheduledImportTasks();

    List<ScheduledTask> getScheduledScanTasks();

    List<ScheduledTask> getScheduledPushTasks();

    List<ScheduledTask> getScheduledRetentionCleanupJobs();

    /**
     * Get a paginated list of all schedule profiles in the database, constrained by the filter text. Supplied paging
     * parameters define page size, offset and ordering.
     *
     * @param pageable   paging params
     * @param filterText text to constrain results
     * @return a non-null List of schedule profile instances, filled with relevant data
     * @throws NullPointerException     if 'pageable' param is not present
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    List<ScheduleEntity> pageAndSearchSchedules(String filterText, @NonNull Pageable pageable);

    /**
     * Count all schedule profiles in the database matching the given filter.
     *
     * @param filterText text to constrain results
     * @return unpaged number of schedule profiles in the database
     */
    long countAndSearchSchedules(String filterText);

    /**
     * Get schedule entity with the specified id, if present.
     *
     * @param id schedule id, required
     * @return ScheduleEntity instance with the specified id, or null if no schedule was found
     */
    ScheduleEntity getSchedule(@NonNull Long id);

    /**
     * Translates a cron expression to human-readable String for use in UI.
     *
     * @param cronExpression Cron expression to translate
     * @return Human-readable schedule periodicity String
     * @throws ServiceException if cron expression cannot be translated
     */
    String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ServiceException;

    /**
     * Translates a schedule periodicity DTO to an equivalent cron expression.
     *
     * @param schedulePeriodicityDto DTO object to translate
     * @return String representation of an equivalent cron expression
     * @throws ServiceException if a cron expression cannot be derived
     */
    String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicityDto) throws ServiceException;

}
