/*
 * Runs the device-connection custom queries as single Querydsl statements against
 * DeviceConnectionEntity. Each identity-based delete turns the identities into numeric ids with
 * getIds. It then passes them to one protected helper, which issues one DELETE with an IN clause
 * on the connection id, the device id or the connector-config id. The lookup joins connections to
 * their connector config and port and returns the matching connection ids. The MSSQL subclass
 * reuses these protected helpers after splitting the id lists into chunks.
 */
package net.dravevan.data.repository.device.device_connection;

import static com.querydsl.core.types.dsl.Expressions.allOf;
import static net.dravevan.data.schema.device.QDeviceConnectionEntity.deviceConnectionEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.QConnectorConfigEntity;
import net.dravevan.data.schema.connector.QPortEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default implementation of {@link DeviceConnectionRepositoryCustom}
 */
@Repository
public class DeviceConnectionRepositoryDefaultImpl extends QuerydslRepositorySupport implements DeviceConnectionRepositoryCustom {

    public DeviceConnectionRepositoryDefaultImpl() {
        // Binds the Querydsl support to DeviceConnectionEntity, which the delete and query
        // builders below rely on.
        super(DeviceConnectionEntity.class);
    }

    @Override
    @Transactional
    public long deleteAllByIdentityIn(@NonNull final List<Identity> identities) {
        // An empty list returns 0 without touching the database, so no DELETE with an empty IN
        // list is built.
        if (identities.isEmpty()) {
            return 0;
        }

        // Identities without an id are dropped here. For example, three identities of which one
        // has a null id delete by two ids.
        List<Long> deviceConnectionIds = getIds(identities);

        return deleteDeviceConnectionsQuery(deviceConnectionIds);
    }

    @Override
    @Transactional
    public long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities) {
        if (deviceIdentities.isEmpty()) {
            return 0;
        }

        List<Long> deviceIds = getIds(deviceIdentities);

        return deleteDeviceConnectionsByDeviceQuery(deviceIds);
    }

    @Override
    @Transactional
    public long deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> connectorConfigIdentities) {
        if (connectorConfigIdentities.isEmpty()) {
            return 0;
        }

        List<Long> connectorConfigIds = getIds(connectorConfigIdentities);

        return deleteDeviceConnectionsByConnectorConfig(connectorConfigIds);
    }

    @Override
    @Transactional(readOnly = true)
    public Collection<Long> getDeviceConnectionIds(@NonNull final ConnectorConfigEntity connectorConfig,
                                                   @NonNull final List<Integer> portNumbers) {

        // With no port numbers there is nothing to match, so an empty list is returned and no
        // query runs.
        if (portNumbers.isEmpty()) {
            return Collections.emptyList();
        }

        return getDeviceConnections(connectorConfig, portNumbers);
    }

    @Override
    @Transactional
    public int deleteAllByDevice(DeviceEntity device) {
        // Deletes by comparing the device association with the given entity, and narrows the long
        // row count returned by execute to int.
        return (int) delete(deviceConnectionEntity)
                .where(deviceConnectionEntity.device.eq(device))
                .execute();
    }

    /**
     * Maps each identity to its id and skips null ids, keeping the input order.
     */
    protected List<Long> getIds(Collection<Identity> identities) {
        return identities.stream()
                .map(Identity::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    protected long deleteDeviceConnectionsQuery(Collection<Long> connectionIds) {
        return delete(deviceConnectionEntity)
                .where(deviceConnectionEntity.id.in(connectionIds))
                .execute();
    }

    /**
     * The values passed here are matched against the device id of each connection, not against the
     * connection id.
     */
    protected long deleteDeviceConnectionsByDeviceQuery(Collection<Long> deviceConnectionIds) {
        return delete(deviceConnectionEntity)
                .where(deviceConnectionEntity.device.id.in(deviceConnectionIds))
                .execute();
    }

    protected long deleteDeviceConnectionsByConnectorConfig(Collection<Long> connectorConfigIds) {
        return delete(deviceConnectionEntity)
                .where(deviceConnectionEntity.connectorConfig.id.in(connectorConfigIds))
                .execute();
    }

    /**
     * Get DeviceConnections for provided ConnectorConfig and Collection of PortNumbers.
     *
     * @param connectorConfig - {@link ConnectorConfigEntity}
     * @param portNumbers - {@link Collection} - port numbers required for retrieving DeviceConnections
     *
     * @return {@link Collection}
     */
    protected Collection<Long> getDeviceConnections(ConnectorConfigEntity connectorConfig,
                                                    Collection<Integer> portNumbers) {
        // Only connection ids are selected. A connection matches when its connector config has the
        // given config's id and its port's number is one of the requested numbers; allOf combines
        // the two conditions.
        QPortEntity qPort = QPortEntity.portEntity;
        QConnectorConfigEntity qConnectorConfig = QConnectorConfigEntity.connectorConfigEntity;

        return Objects.requireNonNull(getQuerydsl())
                .createQuery()
                .select(deviceConnectionEntity.id)
                .from(deviceConnectionEntity)
                .join(deviceConnectionEntity.connectorConfig, qConnectorConfig)
                .join(deviceConnectionEntity.port, qPort)
                .where(allOf(qConnectorConfig.id.eq(connectorConfig.getId()), qPort.port.in(portNumbers)))
                .fetch();
    }
}
