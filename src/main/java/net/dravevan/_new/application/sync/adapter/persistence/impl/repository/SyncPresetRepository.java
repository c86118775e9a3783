/*
 * Spring Data repository for sync preset entities. Methods run in writable transactions by
 * default, and finder methods marked read-only override that. Further preview and lookup queries
 * come from SyncPresetRepositoryCustom.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.Schedule;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SyncPresetRepository extends BaseRepository<SyncPreset>, SyncPresetRepositoryCustom {

    @Transactional(readOnly = true)
    Optional<SyncPreset> findById(@NonNull Long id);

    @Transactional(readOnly = true)
    Set<SyncPreset> findAll();

    /**
     * Returns only presets that have a schedule assigned.
     */
    @Transactional(readOnly = true)
    Set<SyncPreset> findAllByScheduleIsNotNull();

    void delete(@NonNull SyncPreset entity);

    Set<SyncPreset> findBySchedule(@NonNull Schedule schedule);

    void saveAll(Iterable<SyncPreset> result);

    /**
     * Returns presets whose trackDefaultSchedule flag is true.
     */
    Set<SyncPreset> findByTrackDefaultScheduleIsTrue();

    /**
     * Is there a SyncPreset with a schedule set?
     *
     * @return true if there is at least one SyncPreset with a schedule set, otherwise false
     */
    @Query("SELECT CASE WHEN (COUNT(n) > 0) THEN TRUE ELSE FALSE END FROM SyncPreset n WHERE n.schedule IS NOT NULL")
    boolean isAtLeastOneScheduled();

    /**
     * Bulk JPQL update that changes the single row with this id, for example only preset 5. It
     * does not pass through the persistence context, so a SyncPreset already loaded there keeps
     * its old lastSyncTime.
     */
    @Modifying
    @Query("UPDATE SyncPreset p SET p.lastSyncTime = :lastSyncTime WHERE p.id = :id")
    void updateLastSyncTime(@NonNull Long id, long lastSyncTime);
}
