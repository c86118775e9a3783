/*
 * Deletes device credential usage records in bulk through the injected repository, selected by one
 * of three kinds of identity list: device credential, device, or connector config group. Every
 * method follows the same pattern: an empty list returns a success of 0 straight away; otherwise
 * the repository's delete count is wrapped in a success result. A repository exception is logged
 * at debug level and rethrown unchanged, so callers never receive a failure result from here. The
 * class holds no state besides the repository.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.credentials.device_credentials_usage.DeviceCredentialUsageRepository;

import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class DeviceCredentialUsageDatabaseServiceImpl implements DeviceCredentialUsageDatabaseService {

    @NonNull
    DeviceCredentialUsageRepository credentialUsageRepository;

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByDeviceCredentialIdentityIn(@NonNull List<Identity> credentialIdentities) {
        log.debug("[deleteAllByDeviceCredentialIdentityIn] device credential identities = '{}'", credentialIdentities);

        // With no identities, the repository is never called and the result reports zero deleted
        // rows.
        if (credentialIdentities.isEmpty()) {
            log.debug("[deleteAllByDeviceCredentialIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long deleted;
        try {
            // The reported count is whatever number the repository returns for the rows it
            // removed.
            deleted = this.credentialUsageRepository.deleteAllByDeviceCredentialsIdentityIn(credentialIdentities);
        } catch (Exception e) {
            log.debug("[deleteAllByDeviceCredentialIdentityIn] failed to delete device credential usages", e);
            // Rethrowing keeps the original exception type for the caller; the debug log adds only
            // the stack trace, not a failure result.
            throw e;
        }

        log.debug("[deleteAllByDeviceCredentialIdentityIn] deleted = '{}'", deleted);
        return OperationResult.ofSuccess(deleted);
    }

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        log.debug("[deleteAllByDeviceIdentityIn] device identities = '{}'", deviceIdentities);

        if (deviceIdentities.isEmpty()) {
            log.debug("[deleteAllByDeviceIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long deleted;
        try {
            // The repository method name and this method's name match here, unlike the credential
            // variant, where the repository uses "DeviceCredentials".
            deleted = this.credentialUsageRepository.deleteAllByDeviceIdentityIn(deviceIdentities);
        } catch (Exception e) {
            log.debug("[deleteAllByDeviceIdentityIn] failed to delete device credential usages", e);
            throw e;
        }

        log.debug("[deleteAllByDeviceIdentityIn] deleted = '{}'", deleted);
        return OperationResult.ofSuccess(deleted);
    }

    @NonNull
    @Override
    public OperationResult<Long> deleteAllByConnectorConfigGroupIdentityIn(@NonNull List<Identity> connectorConfigGroupIdentities) {
        log.debug("[deleteAllByConnectorConfigGroupIdentityIn] connector config group identities = '{}'", connectorConfigGroupIdentities);

        if (connectorConfigGroupIdentities.isEmpty()) {
            log.debug("[deleteAllByConnectorConfigGroupIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        long deleted;
        try {
            deleted = this.credentialUsageRepository.deleteAllByConnectorConfigGroupIdentityIn(connectorConfigGroupIdentities);
        } catch (Exception e) {
            log.debug("[deleteAllByConnectorConfigGroupIdentityIn] failed to delete device credential usages", e);
            throw e;
        }


        log.debug("[deleteAllByConnectorConfigGroupIdentityIn] deleted = '{}'", deleted);
        return OperationResult.ofSuccess(deleted);
    }
}
