/*
 * Routes every custom device-credential repository call to one of three database-specific
 * implementations, chosen when a DatabaseChangedEvent arrives. The three candidates are fixed at
 * construction, and the chosen one is held in a volatile field. Each repository method forwards
 * its arguments unchanged and returns the delegate's result, so behaviour depends entirely on the
 * last event that was handled. An event must therefore be handled before any repository method is
 * called.
 */
package net.dravevan.data.repository.credentials.device_credentials;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class DeviceCredentialRepositoryCustomImpl implements DeviceCredentialRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    @NonNull
    private final DeviceCredentialRepositoryCustom deviceCredentialRepositoryDefaultImpl;
    @NonNull
    private final DeviceCredentialRepositoryCustom deviceCredentialRepositoryMssqlImpl;
    @NonNull
    private final DeviceCredentialRepositoryCustom deviceCredentialRepositoryPostgreImpl;
    /**
     * Only onApplicationEvent assigns this field, and the constructor leaves it null, so a
     * forwarding call made before the first event fails with a NullPointerException. Volatile
     * makes a switch done on the event thread visible to threads calling the repository.
     */
    @NonNull
    private volatile DeviceCredentialRepositoryCustom delegate;

    /**
     * All three implementations are stored here, but none is selected; selection waits for the
     * first event.
     */
    public DeviceCredentialRepositoryCustomImpl(
            @NonNull final DeviceCredentialRepositoryCustom deviceCredentialRepositoryDefaultImpl,
            @NonNull final DeviceCredentialRepositoryCustom deviceCredentialRepositoryMssqlImpl,
            @NonNull final DeviceCredentialRepositoryCustom deviceCredentialRepositoryPostgreImpl) {

        this.deviceCredentialRepositoryDefaultImpl = deviceCredentialRepositoryDefaultImpl;
        this.deviceCredentialRepositoryMssqlImpl = deviceCredentialRepositoryMssqlImpl;
        this.deviceCredentialRepositoryPostgreImpl = deviceCredentialRepositoryPostgreImpl;
    }

    @Override
    public void onApplicationEvent(final DatabaseChangedEvent event) {
        // HSQL and MYSQL share the default implementation, while POSTGRESQL and MSSQL each get
        // their own. For example, after an MSSQL event every later call runs through the MSSQL
        // implementation.
        switch (event.getType()) {
            case HSQL:
            case MYSQL:
                delegate = deviceCredentialRepositoryDefaultImpl;
                break;
            case POSTGRESQL:
                delegate = deviceCredentialRepositoryPostgreImpl;
                break;
            case MSSQL:
                delegate = deviceCredentialRepositoryMssqlImpl;
                break;
            default:
                // The exception is thrown before any assignment, so the previously selected
                // delegate stays in place and later calls keep using it.
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    /**
     * Like every method below, this reads the delegate once per call, so a switch between two
     * calls can make them run against different implementations.
     */
    @Override
    public long deleteAllByIdentityIn(@NonNull List<Identity> credentialIdentities) {
        return delegate.deleteAllByIdentityIn(credentialIdentities);
    }

    @Override
    public Page<DeviceCredentialEntity> findAllByIdentityIn(List<Identity> identities) {
        return delegate.findAllByIdentityIn(identities);
    }

    @Override
    public Result<List<Long>> processAffectedDevicesByDeviceCredentialsDeletion(@NonNull List<Identity> identities, Long accountId) {
        return delegate.processAffectedDevicesByDeviceCredentialsDeletion(identities, accountId);
    }

    @Override
    public RemainingAndToRemoveCredentialsResponse getRemainingAndToRemoveCredentials(@NonNull List<Identity> credentialsIdentities) {
        return delegate.getRemainingAndToRemoveCredentials(credentialsIdentities);
    }

    @Override
    public Boolean existsById(@NonNull Long id) {
        return delegate.existsById(id);
    }

    @Override
    public long count(@NonNull String searchText) {
        return delegate.count(searchText);
    }

    @Override
    public Optional<DeviceCredentialEntity> findByIdentity(@NonNull Identity identity) {
        return delegate.findByIdentity(identity);
    }

    @Override
    public Set<DeviceCredentialEntity> findAllWithUsageAndBoundCounts() {
        return delegate.findAllWithUsageAndBoundCounts();
    }

    @Override
    public Set<DeviceCredentialEntity> findAll() {
        return delegate.findAll();
    }

    @Override
    public List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull Pageable pageable) {
        return delegate.pageDeviceCredentials(pageable);
    }

    @Override
    public List<DeviceCredentialEntity> pageDeviceCredentials(@NonNull String searchText, @NonNull Pageable pageable) {
        return delegate.pageDeviceCredentials(searchText, pageable);
    }

    @Override
    public List<DeviceCredentialEntity> getUsedCredentialsForDevice(@NonNull Long deviceId, @NonNull Long connectorConfigId) {
        return delegate.getUsedCredentialsForDevice(deviceId, connectorConfigId);
    }
}
