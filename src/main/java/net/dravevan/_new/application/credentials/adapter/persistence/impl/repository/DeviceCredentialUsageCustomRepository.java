/*
 * Declares bulk deletes of credential usage rows selected by credential, device or connector
 * config group identities, each returning an int.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.repository;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;

public interface DeviceCredentialUsageCustomRepository {

    int deleteAllByDeviceCredentials(@NonNull Set<Identity> deviceCredentials);

    int deleteAllByDevices(@NonNull Set<Identity> devices);

    int deleteAllByConnectorConfigGroups(@NonNull Set<Identity> connectorConfigGroups);

}
