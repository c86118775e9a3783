/*
 * Declares the zone queries that derived method names cannot express, all implemented with
 * Querydsl in `ZoneRepositoryCustomImpl`. The split between the two filter types matters: each
 * list method has a count method built from the same conditions, so paged views and totals agree.
 * The read-only methods are marked read-only transactions, while the bulk update and delete
 * methods take the default read-write transaction.
 */
package net.dravevan._new.application.zone.adapter.persistence.impl.repository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListCommand;
import net.dravevan.schema.Zone;
import net.dravevan.service.zone.dto.ZoneFilter;

import org.springframework.transaction.annotation.Transactional;

public interface ZoneRepositoryCustom {

    /**
     * Bulk-resets every zone at once, not one zone.
     */
    void disableDebugModeAndDeviceOutputLogging();

    /**
     * Returns the affected preset ids and also removes the sync rules that point at the zone, so
     * it has side effects despite the getter name.
     */
    Set<Long> getSyncPresetsAffectedByZoneDeletion(@NonNull Long zoneId);

    Set<Long> getAccessibleZones(@NonNull Long accountId);

    Optional<Zone> findByIdentity(@NonNull Identity identity);

    List<Zone> getZonesByCommand(@NonNull ZoneListCommand filter);

    Integer getZonesCountByCommand(@NonNull ZoneListCommand filter);

    @Transactional(readOnly = true)
    long fetchDevicesCountForZone(@NonNull Long zoneId);

    @Transactional(readOnly = true)
    long fetchTagsCountForZone(@NonNull Long zoneId);

    @Transactional(readOnly = true)
    boolean hasAccessToDefaultZone(@NonNull Long accountId);

    @Transactional(readOnly = true)
    List<Zone> getZones(@NonNull ZoneFilter filter);

    @Transactional(readOnly = true)
    int countZones(@NonNull ZoneFilter filter);

    /**
     * Fetches a zone bean with only id, uuid and number filled in.
     * When id is null, the default zone is fetched.
     */
    @Transactional(readOnly = true)
    Zone fetchZoneForDeviceComponent(Long id);
}
