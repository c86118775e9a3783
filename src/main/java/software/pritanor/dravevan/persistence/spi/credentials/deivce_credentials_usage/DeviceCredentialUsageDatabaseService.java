/*
 * Declares three bulk deletes of device-credential usage records, keyed by credential, device or
 * connector config group identities, each returning a Long in an OperationResult.
 */
package software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

import software.pritanor.common.domain.error.operation.OperationResult;

public interface DeviceCredentialUsageDatabaseService {

    @NonNull
    OperationResult<Long> deleteAllByDeviceCredentialIdentityIn(@NonNull List<Identity> deviceCredentialIdentities);

    @NonNull
    OperationResult<Long> deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities);

    @NonNull
    OperationResult<Long> deleteAllByConnectorConfigGroupIdentityIn(@NonNull List<Identity> connectorConfigGroupIdentities);
}
