/*
 * Deletes device credential usage rows in bulk on MSSQL, splitting large identity lists into
 * batches that stay below a configured parameter limit. Each method checks the list size against
 * that limit and hands smaller lists unchanged to the default implementation it extends. Larger
 * lists are cut into consecutive partitions, one delete runs per partition, and the per-partition
 * row counts are summed into the returned total.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import static com.querydsl.core.types.dsl.Expressions.anyOf;
import static com.querydsl.jpa.JPAExpressions.select;
import static net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.DataProperties;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class DeviceCredentialUsageRepositoryMssqlImpl extends DeviceCredentialUsageRepositoryDefaultImpl {

    /**
     * Supplies the MSSQL parameter limit that serves both as the size threshold and as the batch
     * size in every method below.
     */
    @NonNull
    private final DataProperties dataProperties;

    @Override
    public long deleteAllByDeviceCredentialsIdentityIn(List<Identity> credentialIdentities) {
        // The comparison is strict, so a list exactly as long as the limit still takes the batched
        // path, as a single partition.
        if (credentialIdentities.size() < dataProperties.getMssqlMaxParameterCount()) {
            return super.deleteAllByDeviceCredentialsIdentityIn(credentialIdentities);
        }

        // Running total across batches; a list of 4500 with a limit of 2000 gives partitions of
        // 2000, 2000 and 500, and their three counts are summed here.
        long deletedCount = 0;

        // split into batches to stay below the MSSQL query parameter limit
        final List<List<Identity>> partitions = Lists.partition(credentialIdentities, dataProperties.getMssqlMaxParameterCount());
        final QDeviceCredentialUsageEntity usage = deviceCredentialUsageEntity;

        for (List<Identity> partition : partitions) {
            // A usage row matches when its credential's id is among the partition's ids or its
            // uuid is among the partition's uuids.
            final long deleted = delete(usage)
                    .where(anyOf(
                            usage.deviceCredential.id.in(extractIds(partition)),
                            usage.deviceCredential.uuid.in(extractUuids(partition)))
                    )
                    .execute();

            // Each partition's delete runs as its own statement, so the total is only known after
            // the last batch finishes.
            deletedCount += deleted;
        }

        return deletedCount;
    }

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        // Same threshold and batching scheme as the credential variant, but rows are matched
        // through the usage's device id or uuid.
        if (deviceIdentities.size() < dataProperties.getMssqlMaxParameterCount()) {
            return super.deleteAllByDeviceIdentityIn(deviceIdentities);
        }

        long deletedCount = 0;

        final List<List<Identity>> partitions = Lists.partition(deviceIdentities, dataProperties.getMssqlMaxParameterCount());
        final QDeviceCredentialUsageEntity usage = deviceCredentialUsageEntity;

        for (List<Identity> partition : partitions) {
            final long deleted = delete(usage)
                    .where(anyOf(
                            usage.device.id.in(extractIds(partition)),
                            usage.device.uuid.in(extractUuids(partition)))
                    )
                    .execute();

            deletedCount += deleted;
        }

        return deletedCount;
    }

    @Override
    public long deleteAllByConnectorConfigGroupIdentityIn(@NonNull List<Identity> connectorConfigGroupIdentities) {
        // Unlike the other two methods, group identities are matched by id only, through a
        // subquery on connector configs.
        if (connectorConfigGroupIdentities.size() < dataProperties.getMssqlMaxParameterCount()) {
            return super.deleteAllByConnectorConfigGroupIdentityIn(connectorConfigGroupIdentities);
        }

        long deletedCount = 0;

        final List<List<Identity>> partitions = Lists.partition(connectorConfigGroupIdentities, dataProperties.getMssqlMaxParameterCount());
        final QDeviceCredentialUsageEntity usage = deviceCredentialUsageEntity;
        final QConnectorConfigEntity connectorConfig = QConnectorConfigEntity.connectorConfigEntity;

        for (List<Identity> partition : partitions) {
            // The subquery selects the ids of the connector configs whose group is in this
            // partition, and the delete removes usages pointing at any of those configs.
            final long delete = delete(usage)
                    .where(
                            usage.connectorConfig.id.in(
                                    select(connectorConfig.id)
                                            .from(connectorConfig)
                                            .where(connectorConfig.connectorConfigGroup.id.in(extractIds(partition)))))
                    .execute();

            deletedCount += delete;
        }

        return deletedCount;
    }
}
