/*
 * Routes every device-connection custom query to either the default or the MSSQL implementation,
 * chosen at runtime. Both implementations are injected once. The delegate starts as the default
 * one and is replaced whenever a DatabaseChangedEvent arrives, so calls made before any event go
 * to the default implementation. Each public query method passes its arguments unchanged to
 * whichever delegate is current when it is called, and returns that delegate's result.
 */
package net.dravevan.data.repository.device.device_connection;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.context.ApplicationListener;

/**
 * Implementation of {@link DeviceConnectionRepositoryCustom} that delegates to the implementation
 * matching the current database type.
 */
public class DeviceConnectionRepositoryCustomImpl implements DeviceConnectionRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Delegate for database driver implementations
     */
    @NonNull
    private volatile DeviceConnectionRepositoryCustom delegate;

    /**
     * Default implementation
     */
    @NonNull
    private final DeviceConnectionRepositoryCustom deviceConnectionRepositoryDefaultImpl;

    /**
     * MSSQL implementation
     */
    @NonNull
    private final DeviceConnectionRepositoryCustom deviceConnectionRepositoryMssqlImpl;

    public DeviceConnectionRepositoryCustomImpl(
            @NonNull final DeviceConnectionRepositoryCustom deviceConnectionRepositoryDefaultImpl,
            @NonNull final DeviceConnectionRepositoryCustom deviceConnectionRepositoryMssqlImpl) {
        this.deviceConnectionRepositoryDefaultImpl = deviceConnectionRepositoryDefaultImpl;
        this.deviceConnectionRepositoryMssqlImpl = deviceConnectionRepositoryMssqlImpl;
        // Starting on the default implementation lets the repository work before any database-type
        // event has been received.
        this.delegate = deviceConnectionRepositoryDefaultImpl;
    }

    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // HSQL, PostgreSQL and MySQL share the default implementation, and only MSSQL switches to
        // the partitioning one. Any other type throws before an assignment is made, so the current
        // delegate stays in place.
        switch (event.getType()) {
            case HSQL:
            case POSTGRESQL:
            case MYSQL:
                this.delegate = deviceConnectionRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = deviceConnectionRepositoryMssqlImpl;
                break;
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public long deleteAllByIdentityIn(@NonNull final List<Identity> ids) {
        // The volatile delegate is read once per call. A switch made on another thread is
        // therefore seen by the next call, while a call already in progress finishes on the
        // implementation it started with.
        return this.delegate.deleteAllByIdentityIn(ids);
    }

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities) {
        return this.delegate.deleteAllByDeviceIdentityIn(deviceIdentities);
    }

    @Override
    public long deleteAllByConnectorConfigIdentityIn(@NonNull List<Identity> connectorConfigIdentities) {
        return this.delegate.deleteAllByConnectorConfigIdentityIn(connectorConfigIdentities);
    }

    @Override
    public Collection<Long> getDeviceConnectionIds(@NonNull final ConnectorConfigEntity connectorConfig,
                                                   @NonNull final List<Integer> portNumbers) {
        return this.delegate.getDeviceConnectionIds(connectorConfig, portNumbers);
    }

    @Override
    public int deleteAllByDevice(DeviceEntity device) {
        return this.delegate.deleteAllByDevice(device);
    }
}
