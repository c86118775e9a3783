/*
 * Routes every dynamic backup filter repository call to one of two implementations, chosen by the
 * database in use. It starts on the default implementation and switches when a
 * DatabaseChangedEvent arrives: HSQL, PostgreSQL and MySQL select the default implementation, and
 * MSSQL selects the MSSQL one. Each repository method forwards its arguments unchanged to
 * whichever implementation the shared delegate field holds at the moment of the call. Calls made
 * before any event therefore go to the default implementation.
 */
package net.dravevan.data.repository.backup.filter;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.DeviceType;

public class DynamicBackupFilterRepositoryCustomImpl implements DynamicBackupFilterRepositoryCustom,
                                                                ApplicationListener<DatabaseChangedEvent> {

    /**
     * Volatile so that a switch made on the thread that delivers the event is seen by threads
     * running queries. Each forwarding method reads it once, so a single call goes wholly to one
     * implementation.
     */
    @NonNull
    private volatile DynamicBackupFilterRepositoryCustom delegate;

    @NonNull
    private final DynamicBackupFilterRepositoryCustom dynamicBackupFilterRepositoryDefaultImpl;
    @NonNull
    private final DynamicBackupFilterRepositoryCustom dynamicBackupFilterRepositoryMssqlImpl;

    public DynamicBackupFilterRepositoryCustomImpl(@NonNull DynamicBackupFilterRepositoryCustom dynamicBackupFilterRepositoryDefaultImpl, @NonNull DynamicBackupFilterRepositoryCustom dynamicBackupFilterRepositoryMssqlImpl) {
        this.dynamicBackupFilterRepositoryDefaultImpl = dynamicBackupFilterRepositoryDefaultImpl;
        this.dynamicBackupFilterRepositoryMssqlImpl = dynamicBackupFilterRepositoryMssqlImpl;
        delegate = dynamicBackupFilterRepositoryDefaultImpl;
    }

    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // A database type other than the four listed throws IllegalArgumentException and leaves
        // delegate unchanged, so the previously selected implementation stays in use.
        switch (event.getType()) {
            case HSQL:
            case POSTGRESQL:
            case MYSQL:
                delegate = this.dynamicBackupFilterRepositoryDefaultImpl;
                break;
            case MSSQL:
                delegate = this.dynamicBackupFilterRepositoryMssqlImpl;
                break;
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public Long deleteAllByIdentityIn(@NonNull List<Identity> backupFiltersIdentities) {
        return delegate.deleteAllByIdentityIn(backupFiltersIdentities);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByIdentityIn(@NonNull List<Identity> backupFiltersIdentities, @NonNull Pageable pageable) {
        return delegate.findAllByIdentityIn(backupFiltersIdentities, pageable);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityIn(@NonNull List<Identity> tagIdentities, @NonNull Pageable pageable) {
        return delegate.findAllByTagIdentityIn(tagIdentities, pageable);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByTagIdentityInAndFilterType(@NonNull BackupFilterType filterType, @NonNull List<Identity> tagIdentities, @NonNull Pageable pageable) {
        return delegate.findAllByTagIdentityInAndFilterType(filterType, tagIdentities, pageable);
    }

    @Override
    public Page<DynamicBackupFilterEntity> findAllByFilterAndDeviceType(@NonNull BackupFilterType filterType, @NonNull DeviceType deviceType, @NonNull Pageable pageable) {
        return delegate.findAllByFilterAndDeviceType(filterType, deviceType, pageable);
    }

    @Override
    public Long untag(@NonNull Identity identity) {
        return delegate.untag(identity);
    }

    @Override
    public DynamicBackupFilterEntity findById(@NonNull Long id) {
        return delegate.findById(id);
    }

    @Override
    public Set<DynamicBackupFilterEntity> findAll() {
        return delegate.findAll();
    }

    /**
     * This is the only method here that declares a transaction. When the method is called through
     * the Spring proxy, the delegated lookup runs inside a read-only transaction.
     */
    @Transactional(readOnly = true)
    @Override
    public Set<DeviceDynamicBackupFilterDto> getDeviceDynamicBackupFilters(Optional<String> searchText, @NonNull Long deviceId, Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        return delegate.getDeviceDynamicBackupFilters(searchText, deviceId, pageable, backupFilterType);
    }

    /**
     * The pageable is handed to the count unchanged; this class never inspects it.
     */
    @Override
    public long countDeviceDynamicBackupFilters(Optional<String> searchText, @NonNull Long deviceId, Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        return delegate.countDeviceDynamicBackupFilters(searchText, deviceId, pageable, backupFilterType);
    }

    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(Optional<String> searchText, @NonNull Long accountId, Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        return delegate.getBackupFilters(searchText, accountId, pageable, backupFilterType);
    }

    @Override
    public DynamicBackupFilterCountDto countBackupFilters(Optional<String> searchText, @NonNull Long accountId, Optional<Pageable> pageable, @NonNull BackupFilterType backupFilterType) {
        return delegate.countBackupFilters(searchText, accountId, pageable, backupFilterType);
    }
}
