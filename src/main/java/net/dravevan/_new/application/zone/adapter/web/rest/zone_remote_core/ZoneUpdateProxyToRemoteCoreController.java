/*
 * Handles a bodyless POST that switches a zone's proxy to the remote core; the path uuid becomes
 * the only field of the command passed to the use case. On success, the returned
 * RemoteCoreInfoModel is converted with ModelMapper into a RemoteCoreProxyDto and sent with status
 * 200. On failure, the error code is resolved to an HTTP status and returned in an ErrorResponse
 * with one detail.
 */
package net.dravevan._new.application.zone.adapter.web.rest.zone_remote_core;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.Collections;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.zone.adapter.web.rest.RemoteCoreProxyDto;
import net.dravevan._new.application.zone.domain.RemoteCoreInfoModel;
import net.dravevan._new.application.zone.use_case.zone_remote_core.ZoneUpdateProxyToRemoteCoreCommand;
import net.dravevan._new.application.zone.use_case.zone_remote_core.ZoneUpdateProxyToRemoteCoreUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class ZoneUpdateProxyToRemoteCoreController {

    private static final Logger log = LoggerFactory.getLogger(ZoneUpdateProxyToRemoteCoreController.class);

    @NonNull
    private final ModelMapper zoneRestModelMapper;
    @NonNull
    private final ZoneUpdateProxyToRemoteCoreUseCase zonesProxyToRemoteUseCase;

    /**
     * No consumes type is declared because the endpoint reads no request body, only the path uuid.
     */
    @ZoneUpdateProxyToRemoteCoreDocs
    @PostMapping(
            path = "/api/v3/zones/{uuid}/proxy:remote_core",
            produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> updateZoneProxyToRemoteCore(
            @NotBlank @PathVariable(name = "uuid") String uuid
    ) {
        log.info("[updateZoneProxyToRemoteCore] update zone proxy with uuid = '{}'", uuid);

        Result<RemoteCoreInfoModel> result = zonesProxyToRemoteUseCase.zoneProxyToRemote(
                ZoneUpdateProxyToRemoteCoreCommand.builder().identity(Identity.of(uuid)).build()
        );

        if (result.isSuccess()) {
            // result.get() is read only after isSuccess() has returned true, so mapping runs only
            // on the success path.
            RemoteCoreProxyDto remoteCoreProxyDto = zoneRestModelMapper.map(result.get(), RemoteCoreProxyDto.class);

            log.info("[updateZoneProxyToRemoteCore] returning = '{}'", remoteCoreProxyDto);

            return ResponseEntity.ok().body(remoteCoreProxyDto);
        }

        // Fully qualified to avoid the clash with java.lang.Error.
        net.dravevan.common.lang.Error error = result.error();
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
        log.warn("[updateZoneProxyToRemoteCore] returning code = '{}', error = '{}'", statusCode, error);

        // The single details string is wrapped in a one-element list to fit the list of details
        // that ErrorResponse takes.
        return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

}
