package net.dravevan.data.repository.device.device_connection;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Custom repository for {@link DeviceConnectionRepository}, provides CRUD operations that
 * are not covered by the {@link DeviceConnectionRepository}.
 */
public interface DeviceConnectionRepositoryCustom {

    /**
     * Delete all {@link DeviceConnectionEntity} linked to the provided device identities.
     *
     * @param deviceIdentities {@link List}
     * @return number of deleted {@link DeviceConnectionEntity}
     */
    long deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities);

    /**
     * Delete all {@link DeviceConnectionEntity} linked to the provided {@link net.dravevan.data.schema.connector.ConnectorConfigEntity}
     *
     * @param connectorConfigIdentities {@link List}
     * @return number of deleted {@link DeviceConnectionEntity}
     */
    long deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> connectorConfigIdentities);

    /**
     * Deletes all DeviceConnection entities associated with the specified identities
     *
     * @param identities {@link List}
     * @return long number of deleted elements
     */
    long deleteAllByIdentityIn(@NonNull List<Identity> identities);

    /**
     * Get DeviceConnections for provided ConnectorConfig and List of PortNumbers.
     *
     * @param connectorConfig - {@link ConnectorConfigEntity}
     * @param portNumbers - {@link List} - port numbers required for retrieving DeviceConnections
     *
     * @return {@link Collection}
     */
    Collection<Long> getDeviceConnectionIds(@NonNull final ConnectorConfigEntity connectorConfig,
                                            @NonNull final List<Integer> portNumbers);

    /**
     * Delete all {@link DeviceConnectionEntity} linked to the provided device.
     *
     * @param device {@link DeviceEntity}
     * @return number of deleted {@link DeviceConnectionEntity}
     */
    int deleteAllByDevice(DeviceEntity device);

}
