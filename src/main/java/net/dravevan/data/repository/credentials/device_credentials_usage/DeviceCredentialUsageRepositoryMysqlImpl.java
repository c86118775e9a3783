/*
 * Deletes device credential usage rows for a set of connector config groups on MySQL, in two
 * steps. It first loads the ids of every connector config belonging to the given groups. It then
 * removes the usage rows that reference any of those ids, and it returns the number of rows
 * deleted.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import static net.dravevan.data.schema.connector.QConnectorConfigEntity.connectorConfigEntity;
import static net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity.deviceCredentialUsageEntity;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.credentials.QDeviceCredentialUsageEntity;

import org.springframework.stereotype.Repository;

@Repository
public class DeviceCredentialUsageRepositoryMysqlImpl extends DeviceCredentialUsageRepositoryDefaultImpl {

    @Override
    public long deleteAllByConnectorConfigGroupIdentityIn(@NonNull List<Identity> connectorConfigGroupIdentities) {

        final QDeviceCredentialUsageEntity usage = deviceCredentialUsageEntity;
        final QConnectorConfigEntity connectorConfig = connectorConfigEntity;

        // Fails with a NullPointerException if the Querydsl helper is not available; otherwise it
        // loads the matching config ids into memory.
        final List<Long> connectorConfigIds = Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(connectorConfig.id)
                .from(connectorConfig)
                .where(connectorConfig.connectorConfigGroup.id.in(extractIds(connectorConfigGroupIdentities)))
                .fetch();

        // The delete filters on the loaded id list rather than on a subquery, so its parameter
        // count equals the number of configs found.
        return delete(usage)
                .where(usage.connectorConfig.id.in(connectorConfigIds))
                .execute();
    }
}
