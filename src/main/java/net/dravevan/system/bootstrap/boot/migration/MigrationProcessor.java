package net.dravevan.system.bootstrap.boot.migration;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.unsorted.ErrorCode;

/**
 * Class representing a group of migrations to be executed on boot.
 * <p>
 * Migrations must implement the {@link Migration} interface and are executed in the order they are processed.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class MigrationProcessor {

    /**
     * Must not be null; an empty collection makes processMigration a no-op.
     */
    @NonNull
    private final Collection<Migration> migrations;

    /**
     * Applies all migration contained in this instance by the order they occur in the migrations collection.
     * <p>
     * If any migration fails, the following migrations are skipped and the entire process is aborted.
     */
    public void processMigration(@NonNull MigrationContext context) throws MigrationException {
        try {
            // There is no transaction around the loop, so migrations before a failing one stay
            // applied.
            for (Migration migration : this.migrations) {
                migration.migrate(context);
            }
        } catch (Exception e) {
            // An already-built MigrationException is rethrown unchanged to keep its message and
            // error code. Any other exception, unchecked ones included, is wrapped as
            // MIGRATION_FAILED.
            if (e instanceof MigrationException) {
                throw e;
            } else {
                throw MigrationException.builder()
                        .message("Failed to apply one-time migration")
                        .cause(e)
                        .errorCode(ErrorCode.MIGRATION_FAILED)
                        .build();
            }
        }
    }
}
