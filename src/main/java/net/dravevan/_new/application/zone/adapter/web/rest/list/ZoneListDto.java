/*
 * Response body for the zone list that pairs the page of zones with a Paginator.
 */
package net.dravevan._new.application.zone.adapter.web.rest.list;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.web.rest.ZoneDto;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;

@Getter
@NoArgsConstructor
@RequiredArgsConstructor
public final class ZoneListDto {

    /**
     * The generated two-argument constructor rejects null here, but the no-argument constructor
     * leaves both fields null.
     */
    @NonNull
    private List<ZoneDto> zones;

    @NonNull
    private Paginator paginator;

    @Override
    public String toString() {
        return "ZonesListDto{" +
                "zones=" + Arrays.toString(zones.toArray()) +
                ", paginator=" + paginator +
                '}';
    }
}
