package net.dravevan.service.zone.query;

import lombok.NonNull;

import net.dravevan.business.database.search.QueryEngine;
import net.dravevan.schema.QDevice;
import net.dravevan.schema.QTag;
import net.dravevan.schema.QZone;
import net.dravevan.schema.Zone;

public class ZoneQueryDSLUtils {

    /**
     * Counts tags joined to this zone, matched by zone id only.
     */
    public static long fetchTagsCount(@NonNull QueryEngine queryEngine, @NonNull Zone zone) {
        QTag tag = QTag.tag;
        QZone qZone = QZone.zone;

        return queryEngine.from(tag).innerJoin(tag.zones, qZone).on(qZone.id.eq(zone.getId())).fetchCount();
    }

    /**
     * The inner join skips devices with no zone. Only devices whose zone id matches are counted.
     */
    public static long fetchDevicesCount(@NonNull QueryEngine queryEngine, @NonNull Zone zone) {
        QDevice device = QDevice.device;
        QZone qZone = QZone.zone;

        return queryEngine.from(device).innerJoin(device.zone, qZone).on(qZone.id.eq(zone.getId())).fetchCount();
    }
}
