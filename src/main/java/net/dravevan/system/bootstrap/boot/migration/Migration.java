package net.dravevan.system.bootstrap.boot.migration;

import lombok.NonNull;

/**
 * A one-time migration applied during application boot.
 */
public interface Migration {

    /**
     * Applies this migration.
     * @param context contains data required to perform the migration.
     */
    void migrate(@NonNull MigrationContext context) throws MigrationException;
}
