/*
 * Contract for deleting a zone described by a ZoneDeleteCommand, returning a Result of unspecified
 * content.
 */
package net.dravevan._new.application.zone.use_case.zone_delete;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface ZoneDeleteUseCase {
    Result<?> delete(@NonNull ZoneDeleteCommand command);
}
