/*
 * Spring Data repository for MigrationApplied records that adds the custom lookup by migration
 * identifier to the base repository methods.
 */
package net.dravevan.data.repository.system.update.migration;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.system.MigrationApplied;

import org.springframework.stereotype.Repository;

@Repository
public interface MigrationRepository extends BaseRepository<MigrationApplied>, MigrationRepositoryCustom {
}
