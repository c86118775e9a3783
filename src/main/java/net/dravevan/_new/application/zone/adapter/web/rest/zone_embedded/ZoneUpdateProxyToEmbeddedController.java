/*
 * Handles a POST with no body that asks the use case to update a zone's proxy to embedded. The
 * path UUID is wrapped as an Identity in a command. The Result becomes 204 No Content on success,
 * or on failure the status that HttpStatusCodeResolver picks from the error code, with an
 * ErrorResponse holding the code and a single detail.
 */
package net.dravevan._new.application.zone.adapter.web.rest.zone_embedded;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.Collections;

import javax.validation.constraints.NotBlank;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.zone.use_case.zone_embedded.ZoneUpdateProxyToEmbeddedCommand;
import net.dravevan._new.application.zone.use_case.zone_embedded.ZoneUpdateProxyToEmbeddedUseCase;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@Builder
public final class ZoneUpdateProxyToEmbeddedController {

    @NonNull
    private final ZoneUpdateProxyToEmbeddedUseCase useCase;

    @ZoneUpdateProxyToEmbeddedDocs
    @PostMapping(path = "/api/v3/zones/{uuid}/proxy:embedded", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> updateZoneProxyToEmbedded(@NotBlank @PathVariable(name = "uuid") String zoneUuid) {
        log.info("[updateZoneProxyToEmbedded] update zone with uuid = '{}'", zoneUuid);

        Result<?> result = useCase.zoneUpdateProxyToEmbedded(
                ZoneUpdateProxyToEmbeddedCommand.builder()
                        .identity(Identity.of(zoneUuid))
                        .build()
        );

        if (result.isSuccess()) {
            log.info("[updateZoneProxyToEmbedded] zone updated successfully");
            return ResponseEntity.noContent().build();
        } else {
            Error error = result.error();
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[updateZoneProxyToEmbedded] returning code = '{}', error = '{}'", statusCode, error);
            // Uses the same error shape as the other zone endpoints: the use case's error code and
            // its details as a one-element list.
            return ResponseEntity.status(statusCode).body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

}
