/*
 * Lets web UI callers manage zones by handing each operation to a PrivateZoneService, logging the
 * requesting username on most paths before it delegates. List and count queries, and the metrics
 * check, first rebuild the caller's filter with secureFilter so that its access restriction names
 * only the user's account. Metrics are returned only after the zone's uuid is found among that
 * account's zones. Instances come from the generated builder or from the package-private
 * constructor that takes the private service.
 */
package net.dravevan.service.zone;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.dto.ZoneFilter;

@SuppressWarnings("Duplicates")
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public class VaadinZoneServiceImpl implements VaadinZoneService {

    /**
     * The sole dependency, set once at construction; every public method ends in a call on it.
     */
    private final PrivateZoneService privateZoneService;

    @Override
    public boolean hasAccessToDefaultZone(@NonNull DravevanUser dravevanUser) {
        return privateZoneService.hasAccessToDefaultZone(dravevanUser.copy());
    }

    @Override
    public ZoneEntity createZone(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("User '{}' is creating a new zone '{}'", dravevanUser.getUsername(), zone);

        return privateZoneService.createZone(zone, dravevanUser);
    }

    @Override
    public ZoneEntity updateZone(@NonNull ZoneEntity zone, @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.debug("User '{}' is updating a zone '{}'", dravevanUser.getUsername(), zone);

        return privateZoneService.updateZone(zone, dravevanUser.copy());
    }

    @Override
    public void removeZone(long zoneId, boolean moveDevicesToDefaultZone, @NonNull DravevanUser dravevanUser)
            throws ServiceException {

        log.debug("User '{}' is removing zone with id '{}'. Moving devices to default zone = '{}'",
                dravevanUser.getUsername(), zoneId, moveDevicesToDefaultZone);

        privateZoneService.removeZone(zoneId, moveDevicesToDefaultZone, dravevanUser.copy());
    }

    @Override
    public List<ZoneEntity> getZones(@NonNull ZoneFilter filter, @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' is getting zones, '{}'", dravevanUser.getUsername(), filter);

        // The caller's filter is never passed on directly: the rebuilt filter keeps the search,
        // paging and include flags but swaps in a restriction to the user's account.
        return privateZoneService.getZones(secureFilter(filter, dravevanUser.copy()));
    }

    @Override
    public ZoneEntity getZone(@NonNull Long zoneId, @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' is getting zone with ID = '{}'", dravevanUser.getUsername(), zoneId);

        return privateZoneService.getZone(zoneId);
    }

    @Override
    public long countZones(@NonNull ZoneFilter filter, @NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' is getting zones count, '{}'", dravevanUser.getUsername(), filter);

        // Goes through the same secureFilter step as getZones, so a page and its total count are
        // computed under the same account restriction.
        return privateZoneService.countZones(secureFilter(filter, dravevanUser.copy()));
    }

    @Override
    public long totalZonesCount(@NonNull DravevanUser dravevanUser) {
        log.trace("User '{}' is getting total zones count", dravevanUser.getUsername());

        return privateZoneService.totalZonesCount();
    }

    @Override
    public ZoneEntity addTag(@NonNull ZoneEntity zone, @NonNull TagEntity tag, @NonNull DravevanUser dravevanUser)
            throws ServiceException {

        log.info("User '{}' is applying tag to zone '{}'. Tag = '{}'", dravevanUser.getUsername(), zone.getName(), tag);
        return privateZoneService.addTag(zone, tag, dravevanUser.copy());
    }

    @Override
    public ZoneEntity removeTags(@NonNull ZoneEntity zone, @NonNull Collection<TagEntity> tags,
                                 @NonNull DravevanUser dravevanUser) throws ServiceException {
        // The tag count is taken only for the log line; an empty collection logs 0 and is still
        // passed to removeTags.
        log.info("User '{}' is removing '{}' tag(s) from zone '{}'. Tags = '{}'", dravevanUser.getUsername(), tags.size(),
                zone.getName(), tags);
        return privateZoneService.removeTags(zone, tags, dravevanUser.copy());
    }

    @Override
    public ZoneMetrics getMetrics(@NonNull String uuid, @NonNull DravevanUser dravevanUser) {
        log.debug("User '{}' getting metrics for zone '{}'", dravevanUser.getUsername(), uuid);
        // A zone outside the user's account gets the empty metrics of an unknown zone.
        if (privateZoneService.getZones(secureFilter(ZoneFilter.defaultFilter(), dravevanUser.copy())).stream()
                .noneMatch(zone -> uuid.equals(zone.getUuid()))) {
            // A builder with no fields set yields the empty metrics object, so the caller cannot
            // tell a foreign zone from a missing one.
            return ZoneMetrics.builder().build();
        }
        // Reached only when the uuid matched one of the zones returned for the user's account
        // under the default filter.
        return privateZoneService.getMetrics(uuid);
    }

    // Copies the filter and restricts it to the user's account
    private ZoneFilter secureFilter(ZoneFilter zoneFilter, @NonNull DravevanUser dravevanUser) {
        // Optional search and pageable are unwrapped to null so that the builder leaves them
        // absent. The restriction is built from the account alone, so any restriction the caller
        // set is dropped. For example, search "north" with page 0 of size 20 from a user in
        // account A keeps that search and page, now restricted to account A.
        return ZoneFilter.builder()
                .search(zoneFilter.getSearch().orElse(null))
                .pageable(zoneFilter.getPageable().orElse(null))
                .includeDevicesCount(zoneFilter.isIncludeDevicesCount())
                .includeTagsCount(zoneFilter.isIncludeTagsCount())
                .excludeZones(zoneFilter.getExcludeZones())
                .accessRestriction(ZoneFilter.AccessRestriction.builder()
                        .account(dravevanUser.getAccount())
                        .build())
                .build();
    }
}
