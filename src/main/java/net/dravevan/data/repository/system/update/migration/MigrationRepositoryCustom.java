/*
 * Declares the custom lookup of an applied-migration record by its MigrationId enum value, which
 * is empty when no record matches.
 */
package net.dravevan.data.repository.system.update.migration;

import java.util.Optional;

import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;

public interface MigrationRepositoryCustom {
  Optional<MigrationApplied> findByMigrationId(MigrationId migrationId);
}
