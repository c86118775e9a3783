/*
 * Declares the zone queries that go beyond the generic repository. These cover identity, uuid,
 * name and number lookups, filtered and paged listings with matching counts, and access checks for
 * an account. They also cover bulk maintenance such as deletion by uuid and switching off debug
 * mode and device output logging.
 */
package net.dravevan.data.repository.zone;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.lang.Nullable;

public interface ZoneRepositoryCustom {

    /**
     * Returns a Page rather than a List, so callers receive the matched zones together with paging
     * metadata.
     */
    Page<ZoneEntity> findByIdentityIn(@NonNull List<Identity> identities);

    List<ZoneEntity> findAllByZoneIdentityAndFetchDevices(@NonNull List<Identity> zoneIdentities);

    Boolean existsByUuid(@NonNull String uuid);

    Boolean existsByNameAndNumber(@NonNull String name, @NonNull String number);

    void deleteZoneByUuid(@NonNull String uuid);

    Set<ZoneEntity> findAll();

    Optional<ZoneEntity> findByUuid(String uuid);

    ZoneEntity findByName(@NonNull String name);

    ZoneEntity findByNumber(@NonNull String number);

    Optional<ZoneEntity> findById(Long id);

    Optional<ZoneEntity> findOneById(Long id);

    ZoneEntity findDefaultZone();

    Set<ZoneEntity> findAllByProxyType(ProxyType proxyType);

    ZoneEntity findByRemoteCoreData_CoreId(String coreId);

    void disableDebugModeAndDeviceOutputLogging();

    Set<Long> getSyncPresetsAffectedByZoneDeletion(@NonNull Long zoneId);

    Set<Long> getAccessibleZones(@NonNull Long requestorId);

    /**
     * Unlike findByName and findByNumber, this lookup reports a missing zone through Optional.
     */
    Optional<ZoneEntity> findByIdentity(@NonNull final Identity identity);

    /**
     * Every filter may be null. getZonesCountByFilters takes the same filters without the
     * pageable, so a total can be shown next to one page of results.
     */
    List<ZoneEntity> getZonesByFilters(
            @Nullable List<String> names,
            @Nullable List<String> numbers,
            @Nullable List<String> descriptions,
            @Nullable Boolean isDefault,
            @Nullable List<String> proxyTypes,
            @Nullable Pageable pageable);

    long getZonesCountByFilters(
            @Nullable List<String> names,
            @Nullable List<String> numbers,
            @Nullable List<String> descriptions,
            @Nullable Boolean isDefault,
            @Nullable List<String> proxyTypes);

    long fetchDevicesCountForZone(@NonNull Long id);

    long fetchTagsCountForZone(@NonNull Long id);

    boolean hasAccessToDefaultZone(@NonNull Long accountId);

    /**
     * The account may be null, while search and pageable are wrapped in Optional. countZones takes
     * the identical parameter list, so a caller can pass the same arguments to both methods to get
     * a listing and its total.
     */
    List<ZoneEntity> getZones(
            @Nullable SystemAccountEntity account,
            Optional<String> search,
            Optional<Pageable> pageable,
            boolean includeTagsCount,
            boolean includeDevicesCount, Collection<ZoneEntity> excludedZones);

    long countZones(
            @Nullable SystemAccountEntity account,
            Optional<String> search,
            Optional<Pageable> pageable,
            boolean includeTagsCount,
            boolean includeDevicesCount,
            Collection<ZoneEntity> excludedZones);

    ZoneEntity fetchZoneForDeviceComponent(Long deviceId);
}
