/*
 * Immutable holder of four record counts, created via its Lombok builder, read through getters.
 */
package net.dravevan.business.metrics;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public final class DatabaseMetrics {

	private final long zoneCount;
	private final long deviceCount;
	private final long credentialCount;
	private final long backupCount;

}
