/*
 * Routes every zone query to one of two injected implementations, a default one and an MSSQL one,
 * and swaps between them when a database-changed event arrives. The active choice lives in a
 * single volatile field that each forwarding method reads once per call. A switch therefore takes
 * effect for the next call on any thread, while a call already in progress finishes on the
 * implementation it started with. Until the first event arrives, the default implementation serves
 * all calls.
 */
package net.dravevan.data.repository.zone;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

/**
 * A custom {@link ZoneEntity} repository implementation providing
 * hot-switching of the delegate implementation on
 * {@link DatabaseChangedEvent}s.
 *
 */
public class ZoneRepositoryCustomImpl implements ZoneRepositoryCustom, ApplicationListener<DatabaseChangedEvent> {

    /**
     * Written only by the constructor and the event handler. Being volatile makes a switch done on
     * the event thread visible to request threads without locking.
     */
    @NonNull
    private volatile ZoneRepositoryCustom delegate;

    @NonNull
    private final ZoneRepositoryCustom zoneRepositoryDefaultImpl;

    @NonNull
    private final ZoneRepositoryCustom zoneRepositoryMssqlImpl;

    /**
     * Both implementations are injected up front, so a switch only reassigns a field and needs no
     * bean lookup when the event arrives.
     */
    public ZoneRepositoryCustomImpl(
            @NonNull final ZoneRepositoryCustom zoneRepositoryDefaultImpl,
            @NonNull final ZoneRepositoryCustom zoneRepositoryMssqlImpl) {
        this.zoneRepositoryDefaultImpl = zoneRepositoryDefaultImpl;
        this.zoneRepositoryMssqlImpl = zoneRepositoryMssqlImpl;

        // Starts on the default implementation, so calls made before any DatabaseChangedEvent use
        // it.
        this.delegate = this.zoneRepositoryDefaultImpl;
    }

    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {
        // HSQL, PostgreSQL and MySQL share the default implementation; only MSSQL selects the
        // other one. Any other type throws before assigning, so the event fails and queries keep
        // going to whichever implementation was active before.
        switch (event.getType()) {
            case HSQL:
            case POSTGRESQL:
            case MYSQL:
                this.delegate = this.zoneRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = this.zoneRepositoryMssqlImpl;
                break;
            default:
                throw new IllegalArgumentException("Unable to switch to '" + event.getType() + "' type");
        }
    }

    @Override
    public Page<ZoneEntity> findByIdentityIn(@NonNull final List<Identity> identities) {
        // The field is read once, so the whole call goes to one implementation even if a switch
        // happens at the same moment.
        return this.delegate.findByIdentityIn(identities);
    }

    @Override
    public List<ZoneEntity> findAllByZoneIdentityAndFetchDevices(@NonNull final List<Identity> zoneIdentities) {
        return this.delegate.findAllByZoneIdentityAndFetchDevices(zoneIdentities);
    }

    @Override
    public Boolean existsByUuid(@NonNull String zoneUuid) {
        return this.delegate.existsByUuid(zoneUuid);
    }

    @Override
    public Boolean existsByNameAndNumber(@NonNull String zoneName, @NonNull String zoneNumber) {
        return this.delegate.existsByNameAndNumber(zoneName, zoneNumber);
    }

    @Override
    public void deleteZoneByUuid(@NonNull String uuid) {
        this.delegate.deleteZoneByUuid(uuid);
    }

    @Override
    public Set<ZoneEntity> findAll() {
        return this.delegate.findAll();
    }

    @Override
    public Optional<ZoneEntity> findByUuid(String uuid) {
        return this.delegate.findByUuid(uuid);
    }

    @Override
    public ZoneEntity findByName(@NonNull String name) {
        return this.delegate.findByName(name);
    }

    @Override
    public ZoneEntity findByNumber(@NonNull String number) {
        return this.delegate.findByNumber(number);
    }

    @Override
    public Optional<ZoneEntity> findById(Long id) {
        return this.delegate.findById(id);
    }

    @Override
    public Optional<ZoneEntity> findOneById(Long id) {
        return this.delegate.findOneById(id);
    }

    @Override
    public ZoneEntity findDefaultZone() {
        return this.delegate.findDefaultZone();
    }

    @Override
    public Set<ZoneEntity> findAllByProxyType(ProxyType proxyType) {
        return this.delegate.findAllByProxyType(proxyType);
    }

    @Override
    public ZoneEntity findByRemoteCoreData_CoreId(String coreId) {
        return this.delegate.findByRemoteCoreData_CoreId(coreId);
    }

    @Override
    public void disableDebugModeAndDeviceOutputLogging() {
        // Reads the same volatile field as the other methods, although it omits the this
        // qualifier.
        delegate.disableDebugModeAndDeviceOutputLogging();
    }

    @Override
    public Set<Long> getSyncPresetsAffectedByZoneDeletion(@NonNull Long zoneId) {
        return this.delegate.getSyncPresetsAffectedByZoneDeletion(zoneId);
    }

    @Override
    public Set<Long> getAccessibleZones(@NonNull Long accountId) {
        return this.delegate.getAccessibleZones(accountId);
    }

    @Override
    public Optional<ZoneEntity> findByIdentity(@NonNull final Identity identity) {
        return this.delegate.findByIdentity(identity);
    }

    @Override
    public List<ZoneEntity> getZonesByFilters(@Nullable List<String> names, @Nullable List<String> numbers, @Nullable List<String> descriptions, @Nullable Boolean isDefault, @Nullable List<String> proxyTypes, @Nullable Pageable pageable) {
        // The nullable filters pass through untouched; how a null filter is treated is left to the
        // active implementation.
        return delegate.getZonesByFilters(names, numbers, descriptions, isDefault, proxyTypes, pageable);
    }

    @Override
    public long getZonesCountByFilters(@Nullable List<String> names, @Nullable List<String> numbers, @Nullable List<String> descriptions, @Nullable Boolean isDefault, @Nullable List<String> proxyTypes) {
        return delegate.getZonesCountByFilters(names, numbers, descriptions, isDefault, proxyTypes);
    }

    @Override
    public long fetchDevicesCountForZone(@NonNull Long zoneId) {
        return this.delegate.fetchDevicesCountForZone(zoneId);
    }

    @Override
    public long fetchTagsCountForZone(@NonNull Long zoneId) {
        return this.delegate.fetchTagsCountForZone(zoneId);
    }

    @Override
    public boolean hasAccessToDefaultZone(@NonNull Long accountId) {
        return this.delegate.hasAccessToDefaultZone(accountId);
    }

    @Override
    public List<ZoneEntity> getZones(@Nullable SystemAccountEntity account, Optional<String> search, Optional<Pageable> pageable, boolean includeTagsCount, boolean includeDevicesCount, Collection<ZoneEntity> excludedZones) {
        // The account, search, pageable and exclusion arguments reach the delegate unchanged.
        // Calling countZones with identical arguments is how a caller obtains a total for this
        // listing.
        return this.delegate.getZones(account, search, pageable, includeTagsCount, includeDevicesCount, excludedZones);
    }

    @Override
    public long countZones(@Nullable SystemAccountEntity account, Optional<String> search, Optional<Pageable> pageable, boolean includeTagsCount, boolean includeDevicesCount, Collection<ZoneEntity> excludedZones) {
        return this.delegate.countZones(account, search, pageable, includeTagsCount, includeDevicesCount, excludedZones);
    }

    @Override
    public ZoneEntity fetchZoneForDeviceComponent(Long id) {
        return delegate.fetchZoneForDeviceComponent(id);
    }
}
