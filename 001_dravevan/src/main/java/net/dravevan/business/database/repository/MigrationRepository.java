package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.schema.MigrationApplied;
import net.dravevan.schema.MigrationId;

public interface MigrationRepository extends BaseRepository<MigrationApplied> {

    /**
     * An empty Optional means the migration has not been recorded as applied.
     */
    Optional<MigrationApplied> findByMigrationId(MigrationId id);
}
