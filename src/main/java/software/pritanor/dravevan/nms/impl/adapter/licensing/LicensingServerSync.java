/*
 * Holds the licensing zone set from one synchronization; newInstance is the only way to build it
 * and rejects a null set.
 */
package software.pritanor.dravevan.nms.impl.adapter.licensing;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LicensingServerSync {

    @NonNull
    public Set<LicensingZone> zones;

    public static LicensingServerSync newInstance(@NonNull final Set<LicensingZone> zones) {
        return new LicensingServerSync(zones);
    }
}
