package net.dravevan.business.database.repository;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.device.CreateDeviceRequest;
import net.dravevan.schema.Schedule;
import net.dravevan.service.priv.impl.dto.ScheduleFilter;

import org.springframework.transaction.annotation.Transactional;

/**
 * Hand-written queries that ScheduleRepository extends and exposes alongside its derived ones.
 */
public interface ScheduleRepositoryCustom {

    /**
     * @return schedules that are not in use
     */
    Set<Schedule> findUnusedSchedules();

    @Transactional(readOnly = true)
    List<Schedule> getSchedules(@NonNull ScheduleFilter filter);

    /**
     * Takes the same filter as getSchedules and gives the total for paging.
     */
    @Transactional(readOnly = true)
    long countSchedules(@NonNull ScheduleFilter filter);

    /**
     * Fetch schedule from DB
     *
     * @param schedule schedule to fetch
     * @return requested schedule
     */
    @Transactional(readOnly = true)
    Schedule fetchSchedule(CreateDeviceRequest.Schedule schedule);
}
