/*
 * Spring component that fronts the CLI mode change password repository for the
 * CliModeChangePasswordDatabaseService contract. Deletion and lookup by identity answer an empty
 * list with a fixed empty success and make no repository call. Otherwise they delegate, wrap the
 * outcome in an OperationResult, and log and rethrow any failure unchanged. The affected-devices
 * method always delegates and returns the repository's Result as is.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.credentials.cli_password.CliModeChangePasswordRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePasswordDatabaseService;

@Component
@RequiredArgsConstructor
public class CliModeChangePasswordDatabaseServiceImpl implements CliModeChangePasswordDatabaseService {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordDatabaseServiceImpl.class);

    @NonNull
    private final CliModeChangePasswordRepository cliModeChangePasswordRepository;

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByIdentityIn] cli mode change password ids = '{}'", identities);

        // An empty identity list is answered with zero deletions and never reaches the repository.
        if (identities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final long deleted;
        try {
            deleted = cliModeChangePasswordRepository.deleteAllByIdentityIn(identities);
        } catch (Exception e) {
            log.debug("[deleteAllByIdentityIn] failed to delete cli mode change passwords", e);
            throw e;
        }

        log.debug("[deleteAllByIdentityIn] deleted '{}'", deleted);
        return OperationResult.ofSuccess(deleted);
    }

    @NonNull
    @Override
    public OperationResult<Collection<Long>> findAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[findAllByIdentityIn] identities = '{}'", identities);

        if (identities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of empty collection due to empty identities");
            // The empty case returns an immutable empty Set, while the repository path returns
            // whatever Collection the repository produces, so callers can rely only on Collection
            // behavior.
            return OperationResult.ofSuccess(Collections.emptySet());
        }

        final Collection<Long> ids;
        try {
            ids = cliModeChangePasswordRepository.findAllByIdentityIn(identities);
        } catch (Exception e) {
            log.debug("[findAllByIdentityIn] failed to delete device credentials", e);
            throw e;
        }

        log.debug("[findAllByIdentityIn] returning = '{}'", ids);
        return OperationResult.ofSuccess(ids);
    }

    @NonNull
    @Override
    public Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(@NonNull List<Identity> identities, Long accountId) {
        log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] cli mode change passwords identities = '{}', account = '{}'", identities, accountId);

        final Result<Set<Long>> result;
        try {
            result = cliModeChangePasswordRepository.processAffectedDevicesByCliModeChangePasswordsDeletion(identities, accountId);
        } catch (Exception e) {
            log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] failed", e);
            throw e;
        }

        log.debug("[processAffectedDevicesByCliModeChangePasswordsDeletion] returning '{}'", result);
        return result;
    }

}
