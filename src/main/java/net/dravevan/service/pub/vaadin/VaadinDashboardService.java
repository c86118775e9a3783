/*
 * Supplies dashboard data to the Vaadin UI: metrics for a given user, an optional newer product
 * version and the build version string.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.PublicService;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;

public interface VaadinDashboardService extends PublicService {

    DashboardMetrics getDashboardMetrics(@NonNull DravevanUser user);

    /**
     * Callers must handle an empty result.
     */
    Optional<ProductVersionDto> getNewerVersion();

    /**
     * @return an object version string generated at software build time
     */
    String getVersion();

}
