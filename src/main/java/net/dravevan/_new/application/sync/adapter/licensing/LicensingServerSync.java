/*
 * Immutable holder for the licensing zones touched by one synchronisation run.
 */
package net.dravevan._new.application.sync.adapter.licensing;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(staticName = "newInstance")
public class LicensingServerSync {

    /**
     * newInstance throws when given a null set.
     */
    @NonNull
    public Set<LicensingZone> zones;

}
