/*
 * Contract for creating a zone from a command, returning the new zone's Identity inside a Result.
 */
package net.dravevan._new.application.zone.use_case.zone_create;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface ZoneCreateUseCase {
    Result<Identity> create(@NonNull ZoneCreateCommand command);
}
