/*
 * Static Querydsl helpers that count the rows linked to one zone, matched by id through a
 * QueryEngine: tags through their zones collection, and devices through their single zone
 * reference.
 */
package net.dravevan.service.zone.query;

import lombok.NonNull;

import net.dravevan.business.database.search.QueryEngine;
import net.dravevan.data.schema.device.QDeviceEntity;
import net.dravevan.data.schema.tag.QTagEntity;
import net.dravevan.data.schema.zone.QZoneEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

public class ZoneQueryDSLUtils {

    public static long fetchTagsCount(@NonNull QueryEngine queryEngine, @NonNull ZoneEntity zone) {
        QTagEntity tag = QTagEntity.tagEntity;
        QZoneEntity qZone = QZoneEntity.zoneEntity;

        // The inner join with the id test in the on clause drops tags not linked to this zone, so
        // an unused zone counts 0.
        return queryEngine.from(tag).innerJoin(tag.zones, qZone).on(qZone.id.eq(zone.getId())).fetchCount();
    }

    public static long fetchDevicesCount(@NonNull QueryEngine queryEngine, @NonNull ZoneEntity zone) {
        QDeviceEntity device = QDeviceEntity.deviceEntity;
        QZoneEntity qZone = QZoneEntity.zoneEntity;

        // Same pattern, joining over the device's zone field.
        return queryEngine.from(device).innerJoin(device.zone, qZone).on(qZone.id.eq(zone.getId())).fetchCount();
    }
}
