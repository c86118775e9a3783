/*
 * Lists zones by handing the filtered, paged query to persistence, then enriching each returned
 * zone with its live connection state from the core API's operation management, looked up by the
 * zone's UUID.
 */
package net.dravevan._new.application.zone.use_case.zone_list;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan.business.core.CoreApi;

@lombok.extern.slf4j.Slf4j
@lombok.RequiredArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder
public final class ZoneListUseCaseImpl implements ZoneListUseCase {
    @lombok.NonNull
    private final ZonePersistence persistence;
    @lombok.NonNull
    private final CoreApi coreApi;

    @Override
    public Result<Page<ZoneModel>> list(@lombok.NonNull final ZoneListCommand command) {
        log.debug("[list] getting zones with command = '{}'", command);

        final Result<Page<ZoneModel>> result = persistence.findZonesByFilter(command);
        // A failed lookup is returned unchanged, and the core API is never called.
        if(result.isSuccess()) {
            // Each zone on the page receives its state through updateProxyState, so an empty page
            // makes no core API calls.
            result.get().getList().forEach(zoneModel ->
                    zoneModel.updateProxyState(
                            coreApi.getOpManagement().getZoneConnectionState(zoneModel.getIdentity().getUuid())
                    )
            );
        }
        log.debug("[list] returning '{}'", result);
        return result;
    }
}
