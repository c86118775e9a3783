/*
 * Switches a zone to a NetXMS agent proxy with the command's settings, returning the zone or a
 * failure.
 */
package net.dravevan._new.application.zone.use_case.zone_netxms;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.zone.domain.ZoneModel;

public interface ZoneUpdateProxyToNetxmsUseCase {
    Result<ZoneModel> zoneProxyToNetxms(@lombok.NonNull final ZoneUpdateProxyToNetxmsCommand command);
}
