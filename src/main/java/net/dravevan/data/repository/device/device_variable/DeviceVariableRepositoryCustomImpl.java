/*
 * Routes every device variable repository call to one of two implementations chosen by database
 * type: the default one for HSQL, MySQL and PostgreSQL, and a separate one for MSSQL. The choice
 * is made only in onApplicationEvent when a DatabaseChangedEvent arrives. Such an event must be
 * handled before any repository method runs, because until then the delegate is null. Each method
 * forwards its arguments unchanged and returns the delegate's result.
 */
package net.dravevan.data.repository.device.device_variable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceVariableEntity;

import org.springframework.context.ApplicationListener;

public class DeviceVariableRepositoryCustomImpl implements DeviceVariableRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    @NonNull
    private final DeviceVariableRepositoryCustom deviceVariableRepositoryDefaultImpl;

    @NonNull
    private final DeviceVariableRepositoryCustom deviceVariableRepositoryMssqlImpl;

    /**
     * Volatile so that a switch made on the event-handling thread is seen by threads calling the
     * forwarding methods. Each call reads it once, so a switch affects only later calls.
     */
    @NonNull
    private volatile DeviceVariableRepositoryCustom delegate;

    /**
     * Lombok null-checks both parameters and throws NullPointerException; the delegate is not set
     * here.
     */
    public DeviceVariableRepositoryCustomImpl(@NonNull DeviceVariableRepositoryCustom deviceVariableRepositoryDefaultImpl, @NonNull DeviceVariableRepositoryCustom deviceVariableRepositoryMssqlImpl) {

        this.deviceVariableRepositoryDefaultImpl = deviceVariableRepositoryDefaultImpl;
        this.deviceVariableRepositoryMssqlImpl = deviceVariableRepositoryMssqlImpl;
    }

    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        switch (event.getType()) {
            case HSQL:
            case MYSQL:
            case POSTGRESQL:
                delegate = deviceVariableRepositoryDefaultImpl;
                break;
            case MSSQL:
                delegate = deviceVariableRepositoryMssqlImpl;
                break;
            // An unknown type throws and leaves the previous delegate in place.
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public long deleteAllByDeviceIdentityIn(@NonNull final List<Identity> deviceIdentities) {
        // Lombok's parameter check throws NullPointerException on a null list before the delegate
        // is reached; the other methods check their parameters the same way.
        return delegate.deleteAllByDeviceIdentityIn(deviceIdentities);
    }

    @Override
    public void deleteAllByDeviceId(@NonNull final Long deviceID) {
        delegate.deleteAllByDeviceId(deviceID);
    }

    @Override
    public List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceId(@NonNull final Long deviceID) {
        return delegate.getDeviceVariableEntitiesByDeviceId(deviceID);
    }

    @Override
    public List<DeviceVariableEntity> getDeviceVariableEntitiesByDeviceAddressAndDeviceZoneNumber(@NonNull final String address, @NonNull final String zone) {
        return delegate.getDeviceVariableEntitiesByDeviceAddressAndDeviceZoneNumber(address, zone);
    }

    @Override
    public boolean allVariablesArePresent(@NonNull final List<Identity> deviceIdentities, @NonNull final Collection<String> variableKeys) {
        return delegate.allVariablesArePresent(deviceIdentities, variableKeys);
    }

    @Override
    public Set<DeviceIdentifier> fetchMultipleDeviceIDIfExists(final @NonNull Collection<DeviceIdentifier> deviceIdentifiers) {
        return delegate.fetchMultipleDeviceIDIfExists(deviceIdentifiers);
    }

    @Override
    public boolean fetchDeviceIDIfExists(final @NonNull DeviceIdentifier deviceIdentifier) {
        return delegate.fetchDeviceIDIfExists(deviceIdentifier);
    }

    @Override
    public DeviceVariableOperationResult<Collection<DeviceIdentifier>> hasAccessOnDevices(@NonNull final SystemAccountEntity owner, @NonNull final Collection<DeviceIdentifier> devices) {
        return delegate.hasAccessOnDevices(owner, devices);
    }
}
