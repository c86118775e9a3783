/*
 * A Spring repository for filter entities that joins the base repository's operations with the
 * custom query methods declared alongside.
 */
package net.dravevan.data.repository.backup.filter;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface DynamicBackupFilterRepository extends BaseRepository<DynamicBackupFilterEntity>, DynamicBackupFilterRepositoryCustom {
}
