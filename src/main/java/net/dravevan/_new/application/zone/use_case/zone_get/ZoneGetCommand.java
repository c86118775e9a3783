/*
 * Immutable request to fetch one zone by its identity, which is required and cannot be null.
 */
package net.dravevan._new.application.zone.use_case.zone_get;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

/**
 * Get a zone by {@link Identity}.
 */
@Data
@Builder
public final class ZoneGetCommand {

    @NonNull
    private final Identity identity;

    @Override
    public String toString() {
        // The printed label is GetZoneCommand, not the class name, and that is what the get log
        // line shows.
        return "GetZoneCommand{identity=" + identity + '}';
    }

}
