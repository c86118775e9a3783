/*
 * Routes each bulk delete of credential usage records to the implementation for the database in
 * use. The three candidates are injected up front, and a DatabaseChangedEvent picks one and stores
 * it in the delegate that every delete then calls. Until the first event arrives the delegate is
 * unset, so an event must be published before any delete is called.
 */
package net.dravevan.data.repository.credentials.device_credentials_usage;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;

import org.springframework.context.ApplicationListener;

public class DeviceCredentialUsageRepositoryCustomImpl implements DeviceCredentialUsageRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    @NonNull
    private final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryDefaultImpl;
    @NonNull
    private final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryMssqlImpl;
    @NonNull
    private final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryMysqlImpl;

    /**
     * Volatile so that a switch made on the event's thread is seen by the threads calling the
     * delete methods.
     */
    @NonNull
    private volatile DeviceCredentialUsageRepositoryCustom delegate;

    public DeviceCredentialUsageRepositoryCustomImpl(
            @NonNull final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryDefaultImpl,
            @NonNull final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryMssqlImpl,
            @NonNull final DeviceCredentialUsageRepositoryCustom deviceCredentialUsageRepositoryMysqlImpl
    ) {
        this.deviceCredentialUsageRepositoryDefaultImpl = deviceCredentialUsageRepositoryDefaultImpl;
        this.deviceCredentialUsageRepositoryMssqlImpl = deviceCredentialUsageRepositoryMssqlImpl;
        this.deviceCredentialUsageRepositoryMysqlImpl = deviceCredentialUsageRepositoryMysqlImpl;
    }

    @Override
    public void onApplicationEvent(final DatabaseChangedEvent event) {
        switch (event.getType()) {
            // HSQL and PostgreSQL share the default implementation.
            case HSQL:
            case POSTGRESQL:
                delegate = deviceCredentialUsageRepositoryDefaultImpl;
                break;
            case MYSQL:
                delegate = deviceCredentialUsageRepositoryMysqlImpl;
                break;
            case MSSQL:
                delegate = deviceCredentialUsageRepositoryMssqlImpl;
                break;
            default:
                // An unknown type throws and leaves the previous delegate in place.
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public long deleteAllByDeviceCredentialsIdentityIn(List<Identity> credentialIdentities) {
        // Each delete is forwarded unchanged to whichever implementation the last event selected.
        return delegate.deleteAllByDeviceCredentialsIdentityIn(credentialIdentities);
    }

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities) {
        return delegate.deleteAllByDeviceIdentityIn(deviceIdentities);
    }

    @Override
    public long deleteAllByConnectorConfigGroupIdentityIn(@NonNull final List<Identity> connectorConfigGroupIdentities) {
        return delegate.deleteAllByConnectorConfigGroupIdentityIn(connectorConfigGroupIdentities);
    }
}
