/*
 * Spring Data JPA repository for PushPreset entities that joins derived queries, one JPQL query
 * and the hand-written query methods declared in PushPresetRepositoryCustom into one interface.
 */
package net.dravevan._new.application.push.adapter.persistence.impl.repository;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseGroupRepository;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a read-write transaction by default; findById overrides this with a
 * read-only one.
 */
@Transactional
public interface PushPresetRepository extends BaseGroupRepository<PushPreset>, PushPresetRepositoryCustom {

    @Override
    @Transactional(readOnly = true)
    Optional<PushPreset> findById(@NonNull Long id);

    void delete(PushPreset preset);

    @Query("SELECT n FROM PushPreset n WHERE n.trackDefaultSchedule = TRUE")
    Set<PushPreset> findDefaultScheduleTrackingConfigs();

    /**
     * The entity graph fetches each preset's schedule in the same query, so reading schedules of
     * the result does not trigger one lazy load per preset.
     */
    @EntityGraph(attributePaths = "schedule")
    Collection<PushPreset> findAllByScheduleIsNotNull();

    Set<PushPreset> findBySchedule(Schedule schedule);

    int countAllBySchedule(Schedule schedule);

    long count();

    Set<PushPreset> findAll();

}
