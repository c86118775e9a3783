/*
 * Declares three bulk deletes of credential usage records, selected by credential, device or
 * connector config group identities, each returning the number of rows removed.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

public interface DeviceCredentialUsageRepositoryCustom {

    long deleteAllByDeviceCredentialsIdentityIn(@NonNull final List<Identity> credentialIdentities);

    long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities);

    long deleteAllByConnectorConfigGroupIdentityIn(@NonNull final List<Identity> connectorConfigGroupIdentities);
}
