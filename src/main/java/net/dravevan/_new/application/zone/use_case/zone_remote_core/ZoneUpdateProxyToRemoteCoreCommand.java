/*
 * Immutable, builder-made command naming by identity the single zone whose proxy should switch to
 * remote core.
 */
package net.dravevan._new.application.zone.use_case.zone_remote_core;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

@Value
@Builder
public class ZoneUpdateProxyToRemoteCoreCommand {

    /**
     * Lombok rejects a missing identity with a NullPointerException when the object is built.
     */
    @NonNull
    Identity identity;

    @Override
    public String toString() {
        return "ZoneUpdateProxyToRemoteCoreCommand{identity=" + identity + '}';
    }
}
