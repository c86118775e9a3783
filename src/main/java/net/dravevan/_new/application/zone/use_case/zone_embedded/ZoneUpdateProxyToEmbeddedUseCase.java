/*
 * Contract for switching a zone's proxy type to embedded, returning a result.
 */
package net.dravevan._new.application.zone.use_case.zone_embedded;

import net.dravevan.common.lang.Result;

public interface ZoneUpdateProxyToEmbeddedUseCase {

    Result<?> zoneUpdateProxyToEmbedded(ZoneUpdateProxyToEmbeddedCommand command);

}
