/*
 * Declares the custom schedule queries that ScheduleRepository also exposes. They cover counts,
 * single lookups by id, cron expression or default flag, the set of unused schedules, full and
 * paged listings, and a paged text search.
 */
package net.dravevan.data.repository.schedule;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ScheduleRepositoryCustom {

    long countAll();

    /**
     * searchText must not be null, and the same text drives pageAndSearchSchedules(String,
     * Pageable).
     */
    long count(@NonNull String searchText);

    ScheduleEntity findById(Long id);

    ScheduleEntity findByCronExpression(String expression);

    Set<ScheduleEntity> findUnusedSchedules();

    ScheduleEntity findByIsDefaultIsTrue();

    Set<ScheduleEntity> findAll();

    Page<ScheduleEntity> findAll(Pageable pageable);

    boolean existsById(Long id);

    List<ScheduleEntity> pageAndSearchSchedules(@NonNull String searchText, @NonNull Pageable pageable);

    List<ScheduleEntity> pageAndSearchSchedules(@NonNull Pageable pageable);
}
