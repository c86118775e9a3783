/*
 * Declares how system accounts are looked up by identity or username, and how an account's
 * password is migrated; every call returns its result wrapped in an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.account;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface SystemAccountDatabaseService {

    OperationResult<SystemAccount> findByIdentity(@NonNull Identity identity);

    OperationResult<SystemAccount> findByUsername(@NonNull String username);

    /**
     * Yields OperationResult<Void>, so callers learn only whether the migration succeeded, not the
     * updated account.
     */
    OperationResult<Void> migratePassword(@NonNull Identity accountIdentity, @NonNull String password);
}
