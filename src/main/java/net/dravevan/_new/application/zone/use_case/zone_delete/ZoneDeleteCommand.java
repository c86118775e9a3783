/*
 * Names the zone to delete and an optional target zone; toString labels it DeleteZoneCommand.
 */
package net.dravevan._new.application.zone.use_case.zone_delete;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Value
@Builder
public class ZoneDeleteCommand {

    @NonNull
    Identity zoneToRemove;
    /**
     * May be null; the delete use case then sends no target UUID to licensing.
     */
    Identity targetZone;

    @Override
    public String toString() {
        return "DeleteZoneCommand{" +
                "zoneToRemove=" + zoneToRemove +
                ", targetZone=" + targetZone +
                '}';
    }
}
