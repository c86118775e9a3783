/*
 * Exposes zone deletion over HTTP: the path UUID and an optional targetZone query parameter become
 * a ZoneDeleteCommand for ZoneDeleteUseCase, and its Result becomes either 204 No Content or an
 * error status with an ErrorResponse.
 */
package net.dravevan._new.application.zone.adapter.web.rest.delete;

import java.util.Collections;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.zone.use_case.zone_delete.ZoneDeleteCommand;
import net.dravevan._new.application.zone.use_case.zone_delete.ZoneDeleteUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public final class ZoneDeleteController {

    /**
     * Lombok's generated null check makes construction fail when no use case is given.
     */
    @NonNull
    private final ZoneDeleteUseCase zoneDeleteUseCase;

    @ZoneDeleteDocs
    @DeleteMapping(path = "/api/v3/zones/{uuid}", produces = "application/json")
    public ResponseEntity<?> delete(@PathVariable("uuid") String uuid,
                                    @RequestParam(name = "targetZone", required = false) String targetUuid) {
        log.info("[delete] deleting zone with uuid = '{}', moving devices to target zone with uuid = '{}'", uuid, targetUuid);

        Result<?> result = zoneDeleteUseCase.delete(
                ZoneDeleteCommand.builder()
                        .zoneToRemove(Identity.of(uuid))
                        .targetZone((targetUuid != null) ? Identity.of(targetUuid) : null)
                        .build());

        if (result.isSuccess()) {
            log.info("[delete] zone successfully deleted");
            // Success returns 204 with no body, unlike creation, which returns the new id.
            return ResponseEntity.noContent().build();
        } else {
            final net.dravevan.common.lang.Error error = result.error();

            // The status comes from HttpStatusCodeResolver keyed on the error code, the same
            // mapping creation uses, and the body wraps that code with the details as a
            // one-element list.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[delete] returning code = '{}', error = '{}'", statusCode, error);

            return ResponseEntity.status(statusCode).body(
                    new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }
}
