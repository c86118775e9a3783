/*
 * Immutable value holding the zone ids accessible for a sync preset; build() rejects a missing
 * set.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class DomainSecurityInfo {

    @NonNull
    private final Set<Long> accessibleZones;

    /**
     * Elements print in the set's iteration order.
     */
    @Override
    public String toString() {
        return "DomainSecurityInfo{accessibleZones=" + Arrays.toString(accessibleZones.toArray()) + '}';
    }
}
