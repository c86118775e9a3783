/*
 * Port for updating a zone, returning the updated zone's identity wrapped in a Result.
 */
package net.dravevan._new.application.zone.use_case.zone_update;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface ZoneUpdateUseCase {

    Result<Identity> update(@NonNull ZoneUpdateCommand command);

}
