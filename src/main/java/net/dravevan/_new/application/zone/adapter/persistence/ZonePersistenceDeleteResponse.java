/*
 * Holds the result of ZonePersistence.delete: the removed zone, the zone that took its devices,
 * those devices keyed by id, and the ids of affected sync presets.
 */
package net.dravevan._new.application.zone.adapter.persistence;

import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

@Builder
@Getter
public class ZonePersistenceDeleteResponse {

    /**
     * Lombok NonNull makes build() throw NullPointerException if zoneToRemove is null, while
     * targetZone may stay null.
     */
    @NonNull
    private final Identity zoneToRemove;
    private final Identity targetZone;
    private final Map<Long, String> zoneDevices;
    private final Set<Long> affectedSyncPresets;

    @Override
    public String toString() {
        return "ZonePersistenceDeleteResponse{zoneToRemove=" + zoneToRemove + ", targetZone=" + targetZone
                + ", zoneDevices=" + zoneDevices + ", affectedSyncPresets=" + affectedSyncPresets + '}';
    }

}
