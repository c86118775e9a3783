/*
 * Contract for reading dashboard metrics, per-zone metrics by uuid string, and the count of logged
 * users.
 */
package net.dravevan.business.metrics;

import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.service.PrivateService;

public interface PrivateMetricsService extends PrivateService {

    DashboardMetrics getDashboardMetrics();

    ZoneMetrics getZoneMetrics(String uuid);

    int getLoggedUserCount();

}
