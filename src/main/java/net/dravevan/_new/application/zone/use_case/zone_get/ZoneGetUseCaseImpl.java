/*
 * Fetches a zone from persistence by identity. On success it adds the current proxy connection
 * state, read from core operation management by the zone's UUID.
 */
package net.dravevan._new.application.zone.use_case.zone_get;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public final class ZoneGetUseCaseImpl implements ZoneGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(ZoneGetUseCaseImpl.class);

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final CoreApi coreApi;

    @Override
    public Result<ZoneModel> get(@NonNull final ZoneGetCommand command) {
        log.debug("[get] getting zone with command = '{}'", command);

        Result<ZoneModel> result = persistence.findByIdentity(command.getIdentity());

        // A failed lookup is returned as is, without asking for connection state.
        if (result.isSuccess()) {
            ZoneModel zoneModel = result.get();
            // The model held by the result is changed in place, so the returned result carries the
            // live connection state.
            zoneModel.updateProxyState(coreApi.getOpManagement().getZoneConnectionState(zoneModel.getIdentity().getUuid()));
        }
        log.debug("[get] returning '{}'", result);

        return result;
    }

}
