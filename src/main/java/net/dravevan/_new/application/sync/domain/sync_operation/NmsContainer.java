/*
 * Value object pairing a zone id with a set of monitoring-system devices, with equality over both
 * fields; the factory rejects a null id or a null device set.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@EqualsAndHashCode
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NmsContainer {

    private final Long zoneId;
    private final Set<NmsDevice> devices;

    public static NmsContainer newInstance(@NonNull final Long zoneId, @NonNull final Set<NmsDevice> devices) {
        return new NmsContainer(zoneId, devices);
    }
}
