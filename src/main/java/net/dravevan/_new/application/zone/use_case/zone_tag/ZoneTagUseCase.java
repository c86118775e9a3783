/*
 * Contract for tagging zones, returning the devices whose connectors the change affects.
 */
package net.dravevan._new.application.zone.use_case.zone_tag;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan.common.lang.Result;

public interface ZoneTagUseCase {

    Result<DevicesWithAffectedConnector> tag(@NonNull ZoneTagCommand command);
}
