/*
 * Port for removing tags from zones, returning a Result that wraps the affected-device data.
 */
package net.dravevan._new.application.zone.use_case.zone_untag;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan.common.lang.Result;

public interface ZoneUntagUseCase {

    Result<DevicesWithAffectedConnector> untag(@NonNull ZoneUntagCommand command);
}
