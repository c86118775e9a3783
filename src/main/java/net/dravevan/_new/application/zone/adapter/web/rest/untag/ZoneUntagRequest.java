/*
 * Holds the zone and tag uuid lists of an untag request, which ZoneUnTagRequestConstraint
 * validates together at class level.
 */
package net.dravevan._new.application.zone.adapter.web.rest.untag;

import java.util.List;

import lombok.Data;

@Data
@ZoneUnTagRequestConstraint
public final class ZoneUntagRequest {

    private List<String> zoneUuids;

    private List<String> tagUuids;

    @Override
    public String toString() {
        return "ZoneUntagRequest{" +
                "zoneUuids=" + zoneUuids +
                ", tagUuids=" + tagUuids +
                '}';
    }
}
