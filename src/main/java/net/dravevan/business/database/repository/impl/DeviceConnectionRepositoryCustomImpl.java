/*
 * Querydsl-backed custom queries for device connections. One finds the ids of connections tied to
 * a connector config on given port numbers, and two bulk deletes remove connections by id or by
 * device. The ids found can be passed straight to deleteAll. The deletes run in their own
 * read-write transactions. As JPQL bulk statements, they skip cascades and entity callbacks and
 * leave already loaded instances unchanged.
 */
package net.dravevan.business.database.repository.impl;

import com.querydsl.core.types.dsl.Expressions;

import java.util.Collection;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.database.repository.DeviceConnectionRepositoryCustom;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.QConnectorConfig;
import net.dravevan.schema.QDeviceConnection;
import net.dravevan.schema.QPort;

import org.springframework.data.jpa.repository.support.QuerydslRepositorySupport;
import org.springframework.transaction.annotation.Transactional;

public class DeviceConnectionRepositoryCustomImpl extends QuerydslRepositorySupport implements DeviceConnectionRepositoryCustom {

    public DeviceConnectionRepositoryCustomImpl() {
        super(DeviceConnection.class);
    }

    @Override
    public Collection<Long> getDeviceConnectionsForRemoval(@NonNull ConnectorConfig connectorConfig, @NonNull Collection<Integer> portNumbers) {
        QPort qPort = QPort.port1;
        QConnectorConfig qConnectorConfig = QConnectorConfig.connectorConfig;

        // Both joins are inner, so connections lacking a config or a port are never returned. The
        // config matches on its id alone, and the given numbers are compared with each port's
        // number field.
        return getQuerydsl().createQuery()
                .select(QDeviceConnection.deviceConnection.id)
                .from(QDeviceConnection.deviceConnection)
                .join(QDeviceConnection.deviceConnection.connectorConfig, qConnectorConfig)
                .join(QDeviceConnection.deviceConnection.port, qPort)
                .where(
                        Expressions.allOf(
                                qConnectorConfig.id.eq(connectorConfig.getId()),
                                qPort.port.in(portNumbers)))
                .fetch();
    }

    @Override
    @Transactional
    public void deleteAll(@NonNull Collection<Long> ids) {
        delete(QDeviceConnection.deviceConnection)
                .where(QDeviceConnection.deviceConnection.id.in(ids))
                .execute();
    }

    @Override
    @Transactional
    public long deleteDeviceConnectionsForDevices(@NonNull Set<Device> devices) {
        QDeviceConnection qDeviceConnection = QDeviceConnection.deviceConnection;

        // Returns the number of deleted rows, unlike deleteAll.
        return delete(qDeviceConnection)
                .where(qDeviceConnection.device.in(devices))
                .execute();
    }
}
