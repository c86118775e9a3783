/*
 * Carries the outcome of ZonePersistence.tag and untag: the ids of devices on the default
 * connector, the ids of devices on the single-per-tag connector, and the zone entities that
 * changed.
 */
package net.dravevan._new.application.zone.adapter.persistence;

import java.util.Collections;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.zone.ZoneEntity;

@Builder
public class DevicesWithAffectedConnector {
    /**
     * No builder setters are called, so all three sets are the shared empty defaults, giving a
     * ready no-change result.
     */
    public static final DevicesWithAffectedConnector empty = builder().build();

    /**
     * Builder.Default makes a field left unset in the builder fall back to the immutable
     * Collections.emptySet() instead of null.
     */
    @Builder.Default
    @Getter
    Set<Long> devicesUsingDefaultConnector = Collections.emptySet();

    @Builder.Default
    @Getter
    Set<Long> devicesUsingSinglePerTagConnector = Collections.emptySet();

    @Builder.Default
    @Getter
    Set<ZoneEntity> updatedZones = Collections.emptySet();

    @Override
    public String toString() {
        return "DevicesWithAffectedConnector{devicesUsingDefaultConnector=" + devicesUsingDefaultConnector
                + ", devicesUsingSinglePerTagConnector=" + devicesUsingSinglePerTagConnector + ", updatedZones="
                + updatedZones + '}';
    }
}
