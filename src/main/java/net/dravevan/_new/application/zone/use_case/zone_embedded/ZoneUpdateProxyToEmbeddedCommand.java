/*
 * Immutable request naming, by identity, the zone whose proxy type should become embedded; the
 * identity is required and cannot be null.
 */
package net.dravevan._new.application.zone.use_case.zone_embedded;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;

/**
 * Update the zone's ProxyType to EMBEDDED
 */
@Data
@Builder
public final class ZoneUpdateProxyToEmbeddedCommand {

    @NonNull
    private final Identity identity;

    @Override
    public String toString() {
        // The printed label differs from the class name, so log lines show it as
        // ProxyTypeEmbeddedCommand.
        return "ProxyTypeEmbeddedCommand{identity=" + identity + '}';
    }

}
