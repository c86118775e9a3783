/*
 * Immutable command pairing the zones to tag with the tags to apply to them.
 */
package net.dravevan._new.application.zone.use_case.zone_tag;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Value
@Builder
public class ZoneTagCommand {

    /**
     * Both lists must be non-null when built. Empty lists are accepted.
     */
    @NonNull
    List<Identity> zoneIdentities;
    @NonNull
    List<Identity> tagIdentities;

    @Override
    public String toString() {
        return "ZoneTagCommand{zoneIdentities=" + zoneIdentities + ", tagIdentities=" + tagIdentities + '}';
    }
}
