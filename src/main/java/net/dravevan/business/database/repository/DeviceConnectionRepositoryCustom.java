/*
 * Hand-written device connection operations: one collects the ids of connections to remove for a
 * connector config and a set of connection ids, one deletes by a collection of ids, and one
 * deletes the connections of a set of devices.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;

import org.springframework.transaction.annotation.Transactional;

public interface DeviceConnectionRepositoryCustom {
    Collection<Long> getDeviceConnectionsForRemoval(
            @NonNull ConnectorConfig config,
            @NonNull Collection<Integer> connectionIds);

    void deleteAll(@NonNull Collection<Long> deviceConnectionIds);

    @Transactional
    long deleteDeviceConnectionsForDevices(@NonNull Set<Device> devices);
}
