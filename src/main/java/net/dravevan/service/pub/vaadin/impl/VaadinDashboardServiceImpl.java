/*
 * Exposes dashboard data by delegating to two collaborators: metrics come from the private metrics
 * service, and the current and newer version details come from the system object. Lombok's
 * generated constructor and builder reject a null for either @NonNull field, so both must be set
 * before build().
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.metrics.PrivateMetricsService;
import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.system.Dravevan;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;

@Slf4j
@Builder
public class VaadinDashboardServiceImpl implements VaadinDashboardService {

    @NonNull
    private final PrivateMetricsService privateMetricsService;

    @NonNull
    private final Dravevan dravevan;

    @Override
    public DashboardMetrics getDashboardMetrics(@NonNull DravevanUser dravevanUser) {
        // The user only reaches the trace log; the metrics call takes no user, so every caller
        // gets the same result.
        log.trace("User '{}' getting dashboard metrics", dravevanUser);
        return privateMetricsService.getDashboardMetrics();
    }

    @Override
    public String getVersion() {
        return dravevan.getVersion();
    }

    @Override
    public Optional<ProductVersionDto> getNewerVersion() {
        return dravevan.getNewerVersion();
    }
}
