/*
 * Immutable snapshot of four load figures for a zone, created through the Lombok builder.
 */
package net.dravevan.business.metrics.shared.zone;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class ZoneMetrics {

    /**
     * Loads the builder leaves unset stay 0.0f.
     */
    private final float discoveryLoad;
    private final float backupLoad;
    private final float pushLoad;
    private final float scanLoad;


}
