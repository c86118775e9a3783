/*
 * Immutable holder pairing database metrics with runtime metrics for a dashboard, created through
 * the Lombok builder with both parts required.
 */
package net.dravevan.business.metrics.shared.dashboard;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.metrics.DatabaseMetrics;
import net.dravevan.business.metrics.RuntimeDashboardMetrics;

/**
 * Dashboard metrics DTO.
 */
@Getter
@ToString
@Builder
public class DashboardMetrics {

    @NonNull
    private final DatabaseMetrics databaseMetrics;
    @NonNull
    private final RuntimeDashboardMetrics runtimeMetrics;

}
