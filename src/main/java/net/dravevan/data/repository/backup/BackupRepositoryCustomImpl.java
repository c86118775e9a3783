/*
 * Forwards every backup repository call to one of four database-specific implementations, and
 * switches which one is used when a DatabaseChangedEvent arrives. The four candidates are fixed at
 * construction, and the default one is used until the first event. The event handler and the
 * forwarding methods share a single piece of state, the delegate reference. Each forwarding method
 * reads that reference once and passes its arguments and result through unchanged.
 */
package net.dravevan.data.repository.backup;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * @see net.dravevan.data.repository.backup.BackupRepositoryDefaultImpl
 * @see net.dravevan.data.repository.backup.BackupRepositoryPostgresqlImpl
 * @see net.dravevan.data.repository.backup.BackupRepositoryMysqlImpl
 * @see net.dravevan.data.repository.backup.BackupRepositoryMssqlImpl
 * <p>
 * Delegate implementation of BackupRepositoryCustom. All calls are forwarded to the
 * database specific implementation selected by the last {@link DatabaseChangedEvent}.
 */
public class BackupRepositoryCustomImpl implements BackupRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Written by the event handler and read by every forwarding call. Being volatile, a switch
     * made on one thread is seen by calls on other threads without any locking.
     */
    @NonNull
    private volatile BackupRepositoryCustom delegate;

    /**
     * The candidate implementations are final and set only in the constructor, so the event
     * handler only ever chooses among these four instances.
     */
    @NonNull
    private final BackupRepositoryCustom backupRepositoryPostgresqlImpl;

    @NonNull
    private final BackupRepositoryCustom backupRepositoryMysqlImpl;

    @NonNull
    private final BackupRepositoryCustom backupRepositoryMssqlImpl;

    @NonNull
    private final BackupRepositoryCustom backupRepositoryDefaultImpl;

    /**
     * The parameter order (default, MySQL, PostgreSQL, MSSQL) differs from the field declaration
     * order. Callers constructing this class directly must match the parameter names, not the
     * field layout.
     */
    public BackupRepositoryCustomImpl(@NonNull BackupRepositoryCustom backupRepositoryDefaultImpl, @NonNull BackupRepositoryCustom backupRepositoryMysqlImpl, @NonNull BackupRepositoryCustom backupRepositoryPostgresqlImpl, @NonNull BackupRepositoryCustom backupRepositoryMssqlImpl) {
        this.backupRepositoryDefaultImpl = backupRepositoryDefaultImpl;
        this.backupRepositoryMysqlImpl = backupRepositoryMysqlImpl;
        this.backupRepositoryPostgresqlImpl = backupRepositoryPostgresqlImpl;
        this.backupRepositoryMssqlImpl = backupRepositoryMssqlImpl;
        // Until the first DatabaseChangedEvent, every call runs against the default
        // implementation.
        this.delegate = backupRepositoryDefaultImpl;
    }

    /**
     * This is the only place that reassigns the delegate after construction. A later event simply
     * replaces the earlier choice.
     */
    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // Switching on an enum throws NullPointerException when getType() returns null. Any type
        // without a case here throws IllegalArgumentException instead. In both cases the previous
        // delegate stays in effect.
        switch (event.getType()) {
            case POSTGRESQL:
                this.delegate = backupRepositoryPostgresqlImpl;
                break;
            case MYSQL:
                this.delegate = backupRepositoryMysqlImpl;
                break;
            // HSQL has no dedicated implementation and is served by the default one. This is the
            // same object that is used before any event arrives.
            case HSQL:
                this.delegate = backupRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = backupRepositoryMssqlImpl;
                break;
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public Page<BackupEntity> findAllByIdentityInAndFetchDevice(@NonNull List<Identity> identities) {
        // Reading the volatile field once per call means a call already in progress finishes on
        // the implementation it started with, even if a switch happens meanwhile.
        return delegate.findAllByIdentityInAndFetchDevice(identities);
    }

    @Override
    public Page<BackupEntity> findAllLatestBackupsByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Pageable pageable) {
        return delegate.findAllLatestBackupsByDeviceIdentityIn(deviceIdentities, pageable);
    }

    @Override
    public List<BackupEntity> findBackups(@NonNull Identity accountIdentity, Set<Long> backupReductionIds, Set<Long> deviceReductionIds, BackupEntityDescriptor entityDescriptor, Optional<Pageable> pageable) {
        return delegate.findBackups(accountIdentity, backupReductionIds, deviceReductionIds, entityDescriptor, pageable);
    }

    @Override
    public long countBackups(@NonNull Identity accountIdentity, Set<Long> deviceReductionIds) {
        return delegate.countBackups(accountIdentity, deviceReductionIds);
    }

    @Override
    public BackupSearchResult inMemorySearch(@NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        return delegate.inMemorySearch(searchSpecs, deviceFilter, backupFilter, pageable, ownerIdentity);
    }

    @Override
    public BackupSearchResult databaseSearch(@NonNull SearchSpecification searchSpecs, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable pageable, @NonNull Identity ownerIdentity) {
        return delegate.databaseSearch(searchSpecs, deviceFilter, backupFilter, pageable, ownerIdentity);
    }

    @Override
    public Boolean exists(Long id) {
        return delegate.exists(id);
    }

    /**
     * Deadline values are passed through as given; how they are compared is up to the selected
     * implementation.
     */
    @Override
    public long deleteUniqueBackupsOlderThan(Long expiryDeadLine) {
        return delegate.deleteUniqueBackupsOlderThan(expiryDeadLine);
    }

    @Override
    public long deleteRepeatedBackupsOlderThan(Long expiryDeadLine) {
        return delegate.deleteRepeatedBackupsOlderThan(expiryDeadLine);
    }

    @Override
    public long deleteBackupsForDevices(@NonNull Set<DeviceEntity> devices) {
        return delegate.deleteBackupsForDevices(devices);
    }

    /**
     * The retention count is passed on unchecked, so zero or negative values reach the selected
     * implementation as they are.
     */
    @Override
    public long keepLatestBackupsBasedOnRetention(int retention) {
        return delegate.keepLatestBackupsBasedOnRetention(retention);
    }

    @Override
    public BackupEntity findById(Long id) {
        return delegate.findById(id);
    }

    @Override
    public BackupEntity findFirstByDevice_IdOrderByCreateTimeDesc(Long id) {
        return delegate.findFirstByDevice_IdOrderByCreateTimeDesc(id);
    }

    @Override
    public Long getFirstBackupCreateTimeCustom(SystemAccountEntity owner) {
        return delegate.getFirstBackupCreateTimeCustom(owner);
    }

    @Override
    public List<BackupEntity> findByDevice(DeviceEntity device) {
        return delegate.findByDevice(device);
    }

    @Override
    public Page<BackupEntity> findAllByDevice_IdAndOrderByCreateTimeDesc(Long deviceId, Pageable pageable) {
        return delegate.findAllByDevice_IdAndOrderByCreateTimeDesc(deviceId, pageable);
    }

    @Override
    public Page<BackupEntity> findAllLatestBackups(@NonNull Pageable pageable) {
        return delegate.findAllLatestBackups(pageable);
    }

    @Override
    public long getBackupsCountByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter, @NonNull DeviceFilter deviceFilter, @NonNull Long ownerId) {
        return delegate.getBackupsCountByBackupAndDeviceFilters(backupFilter, deviceFilter, ownerId);
    }

    /**
     * The method is still marked deprecated here but keeps forwarding, so callers behave the same
     * whichever database is active.
     */
    @Override
    @Deprecated
    public Set<SearchBackupCandidate> getBackupsByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter, @NonNull DeviceFilter deviceFilter, long queryLimit, long offset, @NonNull Long ownerId) {
        return delegate.getBackupsByBackupAndDeviceFilters(backupFilter, deviceFilter, queryLimit, offset, ownerId);
    }
}
