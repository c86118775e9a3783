/*
 * Bundles the OpenAPI description of the POST operation that switches a zone's proxy type to
 * remote core into one reusable annotation, so a controller method carries it as a single marker
 * instead of the full @Operation block. The success response documents a RemoteCoreProxyDto body
 * holding the zone access key, and each error status (401, 403, 404, 424) shares the ErrorResponse
 * schema.
 */
package net.dravevan._new.application.zone.adapter.web.rest.zone_remote_core;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.application.zone.adapter.web.rest.RemoteCoreProxyDto;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Operation(
        summary = "Change zone's proxy type to remote core",
        operationId = "Update proxy type to remote Core",
        responses = {
                @ApiResponse(responseCode = "200",
                        description = "OK. Returns zone access key.",
                        content = @Content(schema = @Schema(implementation = RemoteCoreProxyDto.class))
                ),
                @ApiResponse(responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "404",
                        description = "Not found. One or more resources specified in request could not be found on local server.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "424",
                        description = "Failed dependency. Communication with licensing server failed.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                )
        },
        security = @SecurityRequirement(name = "token-security"),
        method = "POST",
        tags = "Zones"
)
public @interface ZoneUpdateProxyToRemoteCoreDocs {
}
