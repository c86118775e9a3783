/*
 * Carries the zone and tag uuid lists of a tag request, which ZoneTagRequestConstraint checks
 * together at class level.
 */
package net.dravevan._new.application.zone.adapter.web.rest.tag;

import java.util.List;

import lombok.Data;

@Data
@ZoneTagRequestConstraint
public final class ZoneTagRequest {

    private List<String> zoneUuids;

    private List<String> tagUuids;

    @Override
    public String toString() {
        return "ZoneTagRequest{" +
                "zoneUuids=" + zoneUuids +
                ", tagUuids=" + tagUuids +
                '}';
    }
}
