/*
 * Records applied migrations and finds the record for a migration id, empty when no record exists.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;

public interface MigrationRepository extends BaseRepository<MigrationApplied> {

    Optional<MigrationApplied> findByMigrationId(MigrationId id);
}
