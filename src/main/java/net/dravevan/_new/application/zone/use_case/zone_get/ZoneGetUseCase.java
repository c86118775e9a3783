package net.dravevan._new.application.zone.use_case.zone_get;

import lombok.NonNull;

import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan.common.lang.Result;

/**
 * The returned zone also carries its current connection state, not only persisted data.
 */
public interface ZoneGetUseCase {

    /**
     * Get a zone.
     *
     * @param command the command, not null
     * @return result with the zone model or error
     */
    Result<ZoneModel> get(@NonNull final ZoneGetCommand command);

}
