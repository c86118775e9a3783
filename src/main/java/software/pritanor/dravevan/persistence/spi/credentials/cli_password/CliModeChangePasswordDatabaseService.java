/*
 * Declares CLI-mode change-password persistence: a bulk delete and an id lookup by identity, plus
 * a deprecated call collecting affected device ids.
 */
package software.pritanor.dravevan.persistence.spi.credentials.cli_password;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface CliModeChangePasswordDatabaseService {

    @NonNull
    OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities);

    @NonNull
    OperationResult<Collection<Long>> findAllByIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities);

    @Deprecated
    @NonNull
    Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(@NonNull List<Identity> cliModeChangePasswordIdentities, Long accountId);
}
