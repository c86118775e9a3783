/*
 * Looks up dynamic backup filters by device type or by assigned tags, and takes further
 * hand-written queries from the custom interface. Transactions are read-write at class level, and
 * the lookups narrow them to read-only.
 */
package net.dravevan.business.database.repository;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.schema.DynamicBackupFilter;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;

@Repository
@Transactional
public interface DynamicBackupFilterRepository extends BaseRepository<DynamicBackupFilter>, DynamicBackupFilterRepositoryCustom {

    /**
     * Matches filters of the given type whose device-type collection contains the given device
     * type.
     */
    @Transactional(readOnly = true)
    @Query("SELECT dbf FROM DynamicBackupFilter dbf WHERE dbf.type = :filterType AND :deviceType member dbf.deviceTypes")
    Set<DynamicBackupFilter> findAllByDeviceType(@Param("filterType") BackupFilterType type, @Param("deviceType") DeviceType deviceType);

    /**
     * The tag join yields one row per matching tag, so a filter that carries two of the requested
     * tags comes back twice. The Set return collapses these repeats.
     */
    @Transactional(readOnly = true)
    @Query("SELECT dbf FROM DynamicBackupFilter dbf JOIN dbf.tags t WHERE t.id IN :deviceTags")
    Set<DynamicBackupFilter> findAllByTags(@Param("deviceTags") Set<Long> deviceTagIds);

    @Transactional(readOnly = true)
    @Query("SELECT dbf FROM DynamicBackupFilter dbf JOIN dbf.tags t WHERE dbf.type = :filterType AND t.id IN :deviceTags")
    Set<DynamicBackupFilter> findAllByTags(@Param("filterType") BackupFilterType type, @Param("deviceTags") Set<Long> deviceTagIds);

    void deleteAll(@NonNull Iterable<DynamicBackupFilter> entities);

    void delete(@NonNull DynamicBackupFilter dynamicBackupFilter);

    @Transactional(readOnly = true)
    Set<DynamicBackupFilter> findAll();

}
