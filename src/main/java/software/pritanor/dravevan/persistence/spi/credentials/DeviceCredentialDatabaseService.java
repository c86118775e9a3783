/*
 * Declares device-credential persistence: a page lookup by identity, a query returning a
 * RemainingAndToRemoveCredentialsResponse for the given credentials, a bulk delete, and a
 * deprecated call that gathers affected device ids.
 */
package software.pritanor.dravevan.persistence.spi.credentials;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.credentials.device_credentials.RemainingAndToRemoveCredentialsResponse;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface DeviceCredentialDatabaseService {

    @NonNull
    OperationResult<Page<DeviceCredential>> findAllByIdentityIn(@NonNull List<Identity> credentialIdentities);

    @NonNull
    OperationResult<RemainingAndToRemoveCredentialsResponse> getRemainingAndToRemoveCredentials(@NonNull List<Identity> credentialIdentities);

    @NonNull
    OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> credentialIdentities);

    @Deprecated
    @NonNull
    Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> credentialIdentities, Long accountId);
}
