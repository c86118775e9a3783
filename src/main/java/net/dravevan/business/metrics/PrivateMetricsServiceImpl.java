/*
 * Answers metrics queries by delegating to a runtime container and a database persistence source,
 * both required when the builder builds. Dashboard metrics combine one database snapshot with one
 * runtime snapshot, while zone metrics and the logged user count come from the runtime container
 * alone.
 */
package net.dravevan.business.metrics;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;

@Slf4j
@Builder
public class PrivateMetricsServiceImpl implements PrivateMetricsService {

    @NonNull
    private final RuntimeMetricsContainer runtimeMetricsContainer;

    @NonNull
    private final DatabaseMetricsPersistence databaseMetricsPersistence;

    @Override
    public DashboardMetrics getDashboardMetrics() {
        log.trace("Collecting dashboard metrics");

        final DatabaseMetrics databaseMetrics = databaseMetricsPersistence.getDatabaseMetrics();
        log.trace("Collected '{}'", databaseMetrics);

        final RuntimeDashboardMetrics runtimeMetrics = runtimeMetricsContainer.getRuntimeDashboardMetrics();
        log.trace("Collected '{}'", runtimeMetrics);

        // The two snapshots are read one after the other, so they may not reflect the same
        // instant.
        return DashboardMetrics.builder()
                .databaseMetrics(databaseMetrics)
                .runtimeMetrics(runtimeMetrics)
                .build();
    }

    @Override
    public ZoneMetrics getZoneMetrics(String uuid) {
        log.trace("Collecting zone metrics '{}'", uuid);
        return runtimeMetricsContainer.getZoneMetrics(uuid);
    }

    @Override
    public int getLoggedUserCount(){
        return runtimeMetricsContainer.getLoggedUserCount();
    }
}
