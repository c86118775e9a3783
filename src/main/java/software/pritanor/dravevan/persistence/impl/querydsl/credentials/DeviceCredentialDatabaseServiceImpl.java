/*
 * Spring component that puts the device credential repository behind the
 * DeviceCredentialDatabaseService contract. Each method follows the same path. It logs its input.
 * If the identity list is empty, it returns a fixed empty success without touching the repository.
 * Otherwise it calls the repository method of the same name, and it logs and rethrows any
 * exception unchanged. Results come back wrapped in an OperationResult, except that the
 * affected-devices method returns the repository's Result as is. Lookups are turned into models by
 * the injected mapper, and the class holds no state beyond its two collaborators.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.credentials.device_credentials.DeviceCredentialRepository;
import net.dravevan.data.repository.credentials.device_credentials.RemainingAndToRemoveCredentialsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;

@Component
@RequiredArgsConstructor
public class DeviceCredentialDatabaseServiceImpl implements DeviceCredentialDatabaseService {

    private static final Logger log = LoggerFactory.getLogger(DeviceCredentialDatabaseServiceImpl.class);

    @NonNull
    private final DeviceCredentialRepository deviceCredentialRepository;
    @NonNull
    private final DeviceCredentialMapper mapper;

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByIdentityIn] credential identities = '{}'", identities);

        // An empty list never reaches the repository; the caller gets success with a deleted count
        // of 0.
        if (identities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final long deleted;
        try {
            deleted = deviceCredentialRepository.deleteAllByIdentityIn(identities);
        } catch (Exception e) {
            log.debug("[deleteAllByIdentityIn] failed to delete device credentials", e);
            throw e;
        }

        log.debug("[deleteAllByIdentityIn] deleted '{}'", deleted);
        return OperationResult.ofSuccess(deleted);
    }

    @NonNull
    @Override
    public OperationResult<Page<DeviceCredential>> findAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[findAllByIdentityIn] identities = '{}'", identities);

        Page<DeviceCredential> result;
        if (identities.isEmpty()) {
            log.debug("[findAllByIdentityIn] Identities are empty. Returning empty page.");
            // The empty case returns Spring Data's empty, unpaged Page without running any query.
            return OperationResult.ofSuccess(Page.empty());
        } else {
            try {
                // Page.map converts each entity through the mapper and keeps the page's total
                // count and paging metadata, so callers see models with the repository's paging
                // intact.
                result = deviceCredentialRepository.findAllByIdentityIn(identities).map(mapper::toModel);
            } catch (Exception e) {
                log.debug("[findAllByIdentityIn] failed to find device credentials", e);
                throw e;
            }
        }

        log.debug("[findAllByIdentityIn] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    @NonNull
    @Override
    public Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> credentialIdentities, Long accountId) {
        log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] device credential identities = '{}', account = '{}'", credentialIdentities, accountId);

        final Result<List<Long>> result;

        if (credentialIdentities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of 0 due to empty identities");
            // An empty identity list yields a success holding an immutable empty list, meaning no
            // device is reported as affected.
            return Result.success(Collections.emptyList());
        }

        try {
            result = deviceCredentialRepository.processAffectedDevicesByDeviceCredentialsDeletion(credentialIdentities, accountId);
        } catch (Exception e) {
            log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] failed to process affected devices", e);
            throw e;
        }

        log.debug("[processAffectedDevicesByDeviceCredentialsDeletion] returning '{}'", result);
        // The repository's Result is handed back directly rather than wrapped in an
        // OperationResult, so any failure it carries reaches the caller unchanged.
        return result;
    }

    @NonNull
    @Override
    public OperationResult<RemainingAndToRemoveCredentialsResponse> getRemainingAndToRemoveCredentials(@NonNull List<Identity> credentialIdentities) {
        log.debug("[getRemainingAndToRemoveCredentials] device credential identities = '{}'", credentialIdentities);

        if (credentialIdentities.isEmpty()) {
            log.debug("[getRemainingAndToRemoveCredentials] credential identities are empty, returning empty result");
            // The response is built with no fields set, so callers get the builder's defaults
            // rather than data from the repository.
            return OperationResult.ofSuccess(RemainingAndToRemoveCredentialsResponse.builder().build());
        }

        final RemainingAndToRemoveCredentialsResponse result;
        try {
            result = deviceCredentialRepository.getRemainingAndToRemoveCredentials(credentialIdentities);
        } catch (Exception e) {
            log.debug("[getRemainingAndToRemoveCredentials] failed to get remaining and to removal credentials", e);
            throw e;
        }

        log.debug("[getRemainingAndToRemoveCredentials] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

}
