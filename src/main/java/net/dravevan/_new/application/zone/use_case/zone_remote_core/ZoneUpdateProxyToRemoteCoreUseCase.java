/*
 * Entry contract for switching one zone to remote core proxying, reporting the zone's remote core
 * info or a failure.
 */
package net.dravevan._new.application.zone.use_case.zone_remote_core;

import lombok.NonNull;

import net.dravevan._new.application.zone.domain.RemoteCoreInfoModel;
import net.dravevan.common.lang.Result;

public interface ZoneUpdateProxyToRemoteCoreUseCase {

    Result<RemoteCoreInfoModel> zoneProxyToRemote(@NonNull ZoneUpdateProxyToRemoteCoreCommand command);
}
