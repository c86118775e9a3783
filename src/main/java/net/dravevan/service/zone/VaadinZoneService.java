package net.dravevan.service.zone;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.PublicService;
import net.dravevan.service.zone.dto.ZoneFilter;

public interface VaadinZoneService extends PublicService {

    boolean hasAccessToDefaultZone(@NonNull DravevanUser user);

    ZoneEntity createZone(@NonNull ZoneEntity zone, @NonNull DravevanUser user)
            throws ServiceException;

    ZoneEntity updateZone(@NonNull ZoneEntity zone, @NonNull DravevanUser user)
            throws ServiceException;

    void removeZone(long zoneId, boolean moveDevicesToDefaultZone, @NonNull DravevanUser user)
            throws ServiceException;

    List<ZoneEntity> getZones(@NonNull ZoneFilter zoneFilter, @NonNull DravevanUser user);

    ZoneEntity getZone(@NonNull Long zoneId, @NonNull DravevanUser user);

    long countZones(@NonNull ZoneFilter zoneFilter, @NonNull DravevanUser user);

    /**
     * To be used only when there are no active access restrictions for VAADIN web users.
     *
     * @param user requesting user
     * @return count of all zones
     */
    long totalZonesCount(@NonNull DravevanUser user);

    /**
     * Apply tag to the zone.
     *
     * @param zone zone to apply the tag to
     * @param tag  tag to apply to the zone
     * @param user requesting user
     * @return applied entity with updated tag entities
     * @throws ServiceException service exception with user error message
     */
    ZoneEntity addTag(@NonNull ZoneEntity zone, @NonNull TagEntity tag, @NonNull DravevanUser user)
            throws ServiceException;

    /**
     * Remove tags from the zone.
     *
     * @param zoneEntity zone entity to remove the tags from
     * @param tagEntity  tags to remove from the zone
     * @param user       user requesting the removal
     * @return updated zone entity
     * @throws ServiceException service exception with a proper error message for user
     */
    ZoneEntity removeTags(@NonNull ZoneEntity zoneEntity, @NonNull Collection<TagEntity> tagEntity, @NonNull DravevanUser user)
            throws ServiceException;

    ZoneMetrics getMetrics(@NonNull String uuid, @NonNull DravevanUser user);
}
