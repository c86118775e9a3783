/*
 * Immutable-reference request carrying the zone identities and tag identities for an untag
 * operation, built through the Lombok builder with both lists required.
 */
package net.dravevan._new.application.zone.use_case.zone_untag;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

@EqualsAndHashCode
public final class ZoneUntagCommand {

    @NonNull
    private final List<Identity> zoneIdentities;

    @NonNull
    private final List<Identity> tagIdentities;

    @Builder
    ZoneUntagCommand(@NonNull List<Identity> zoneIdentities, @NonNull List<Identity> tagIdentities) {
        this.zoneIdentities = zoneIdentities;
        this.tagIdentities = tagIdentities;
    }

    public static ZoneUntagCommandBuilder builder() {

        return new ZoneUntagCommandBuilder();
    }

    @NonNull
    public List<Identity> getZoneIdentities() {

        return zoneIdentities;
    }

    @NonNull
    public List<Identity> getTagIdentities() {

        return tagIdentities;
    }

    @Override
    public String toString() {
        return "ZoneUntagCommand{zoneIdentities=" + zoneIdentities + ", tagIdentities=" + tagIdentities + '}';
    }
}
