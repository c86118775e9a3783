/*
 * Serves one zone as JSON. The path uuid is wrapped in a ZoneGetCommand and passed to the get use
 * case. The resulting Result becomes either a 200 response carrying the mapped ZoneDto or an error
 * response whose status comes from HttpStatusCodeResolver. Both dependencies are required, since
 * the Lombok builder rejects null for the @NonNull fields.
 */
package net.dravevan._new.application.zone.adapter.web.rest.get;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.zone.adapter.web.rest.ZoneDto;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.zone_get.ZoneGetCommand;
import net.dravevan._new.application.zone.use_case.zone_get.ZoneGetUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
public final class ZonesGetController {

    private static final Logger log = LoggerFactory.getLogger(ZonesGetController.class);

    /**
     * Converts the domain ZoneModel into the REST ZoneDto, and is used only on the success path.
     */
    @NonNull
    private final ModelMapper zoneRestModelMapper;
    @NonNull
    private final ZoneGetUseCase zoneGetUseCase;

    @ZoneGetDocs
    @GetMapping(path = "/api/v3/zones/{uuid}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> get(@PathVariable("uuid") final String uuid) {
        log.info("[get] getting zone with uuid = '{}'", uuid);
        Result<ZoneModel> result = zoneGetUseCase.get(
                ZoneGetCommand.builder()
                        .identity(Identity.of(uuid))
                        .build()
        );

        if (result.isSuccess()) {
            ZoneDto zoneDto = zoneRestModelMapper.map(result.get(), ZoneDto.class);
            log.info("[get] returning = '{}'", zoneDto);
            return ResponseEntity.status(HttpStatus.OK)
                    .body(zoneDto);
        } else {
            // The name is fully qualified because the simple name Error would resolve to the
            // implicitly imported java.lang.Error.
            net.dravevan.common.lang.Error error = result.error();
            // The status is derived from the error code alone, and the single details value is
            // wrapped in a one-element list to fit ErrorResponse's list of details.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[get] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

}
