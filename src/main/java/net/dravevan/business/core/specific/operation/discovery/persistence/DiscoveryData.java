/*
 * Holds what a discovery run loads up front: devices, default connector group, device credentials
 * and CLI mode-change passwords, assembled by the persistence class's fetch method. With @NonNull
 * on each field, the Lombok builder's build() throws NullPointerException if any of the four is
 * missing or null; empty sets pass.
 */
package net.dravevan.business.core.specific.operation.discovery.persistence;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceEntity;

@Builder
public class DiscoveryData {

    @NonNull
    private final Set<DeviceEntity> devices;

    @NonNull
    private final ConnectorConfigGroupEntity defaultConnectorGroup;

    @NonNull
    private final Set<DeviceCredentialEntity> deviceCredentials;

    @NonNull
    private final Set<CliModeChangePasswordEntity> cliModeChangePasswords;

    /**
     * Returns the same set the builder received, not a copy.
     */
    @NonNull
    public Set<DeviceEntity> getDevices() {
        return this.devices;
    }

    @NonNull
    public ConnectorConfigGroupEntity getDefaultConnectorGroup() {
        return this.defaultConnectorGroup;
    }

    @NonNull
    public Set<DeviceCredentialEntity> getDeviceCredentials() {
        return this.deviceCredentials;
    }

    @NonNull
    public Set<CliModeChangePasswordEntity> getCliModeChangePasswords() {
        return this.cliModeChangePasswords;
    }
}
