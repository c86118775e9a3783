/*
 * Passes the migration lookup unchanged to an injected MigrationRepositoryCustom. The constructor
 * parameter carries the name of the Querydsl-backed default implementation bean.
 */
package net.dravevan.data.repository.system.update.migration;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;

public class MigrationRepositoryCustomImpl implements MigrationRepositoryCustom {

    @NonNull
    private final MigrationRepositoryCustom delegate;

    /**
     * Lombok inserts a null check here, so construction throws NullPointerException when no
     * delegate is given.
     */
    public MigrationRepositoryCustomImpl(@NonNull MigrationRepositoryCustom migrationRepositoryDefaultImpl) {
        this.delegate = migrationRepositoryDefaultImpl;
    }

    @Override
    public Optional<MigrationApplied> findByMigrationId(MigrationId migrationId) {
        return delegate.findByMigrationId(migrationId);
    }

}
