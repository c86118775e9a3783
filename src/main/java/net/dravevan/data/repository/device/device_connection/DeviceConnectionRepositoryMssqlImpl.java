/*
 * Adapts the default queries for MSSQL by splitting every id or port-number list into chunks no
 * larger than the configured MSSQL parameter limit. The inherited query helpers then run once per
 * chunk. Delete counts from each chunk are added up and lookup results are concatenated, so
 * callers get one result as if a single statement had run.
 */
package net.dravevan.data.repository.device.device_connection;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;

import org.springframework.stereotype.Repository;

/**
 * MSSQL implementation of {@link DeviceConnectionRepositoryCustom}
 */
@Repository
public class DeviceConnectionRepositoryMssqlImpl extends DeviceConnectionRepositoryDefaultImpl {

    /**
     * Supplies the chunk size through getMssqlMaxParameterCount. Guava's Lists.partition rejects a
     * size below 1.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public long deleteAllByIdentityIn(@NonNull final List<Identity> identities) {
        List<Long> deviceConnectionIds = getIds(identities);

        // No empty-list check is needed here, because an empty list yields no partitions and the
        // total stays 0. With a limit of 1000, for example, 2500 ids run three deletes of 1000,
        // 1000 and 500 ids.
        long totalDeleted = 0;

        List<List<Long>> partitions = Lists.partition(deviceConnectionIds, dataProperties.getMssqlMaxParameterCount());
        for (List<Long> partitionIds : partitions) {
            totalDeleted += deleteDeviceConnectionsQuery(partitionIds);
        }

        return totalDeleted;
    }

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities) {
        List<Long> deviceIds = getIds(deviceIdentities);

        long totalDeleted = 0;

        List<List<Long>> partitions = Lists.partition(deviceIds, dataProperties.getMssqlMaxParameterCount());
        for (List<Long> partitionIds : partitions) {
            totalDeleted += deleteDeviceConnectionsByDeviceQuery(partitionIds);
        }

        return totalDeleted;
    }

    @Override
    public long deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> connectorConfigIdentities) {
        List<Long> connectorConfigIds = getIds(connectorConfigIdentities);

        long totalDeleted = 0;

        List<List<Long>> partitions = Lists.partition(connectorConfigIds, dataProperties.getMssqlMaxParameterCount());
        for (List<Long> partitionIds : partitions) {
            totalDeleted += deleteDeviceConnectionsByConnectorConfig(partitionIds);
        }

        return totalDeleted;
    }

    @Override
    public Collection<Long> getDeviceConnectionIds(@NonNull final ConnectorConfigEntity connectorConfig,
                                                   @NonNull final List<Integer> portNumbers) {
        // The port numbers are copied into a new list and then partitioned. The ids from each
        // chunk's join query are appended in chunk order.
        List<List<Integer>> partitionsPortNumbers = Lists.partition(new ArrayList<>(portNumbers), dataProperties.getMssqlMaxParameterCount());
        List<Long> deviceConnectionForRemoval = new ArrayList<>();
        for (List<Integer> partitionIds : partitionsPortNumbers) {
            deviceConnectionForRemoval.addAll(getDeviceConnections(connectorConfig, partitionIds));
        }

        return deviceConnectionForRemoval;
    }

    public DeviceConnectionRepositoryMssqlImpl(@NonNull final DataProperties dataProperties) {
        this.dataProperties = dataProperties;
    }

}
