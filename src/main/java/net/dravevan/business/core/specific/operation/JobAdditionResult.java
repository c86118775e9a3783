/*
 * Immutable result of adding jobs, mapping each zone to the set of devices added there, built
 * through Lombok's builder.
 */
package net.dravevan.business.core.specific.operation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

@Builder
@Getter
public final class JobAdditionResult {

    /**
     * This shared instance holds an unmodifiable empty map and stands for adding nothing.
     */
    public static final JobAdditionResult EMPTY = JobAdditionResult.builder()
            .zoneMap(Collections.emptyMap())
            .build();

    @NonNull
    private final Map<ZoneEntity, Set<DeviceEntity>> zoneMap;

}
