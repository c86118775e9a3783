package net.dravevan._new.application.zone.adapter.web.rest.zone_netxms;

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

/**
 * OpenAPI description of the endpoint, read by springdoc from the controller method.
 */
@Operation(
        operationId = "Update proxy type to NetXMS agent",
        method = "POST",
        tags = {"Zones"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "204",
                        description = "No content. The request was carried out."
                ),
                @ApiResponse(responseCode = "400",
                        description = "Bad request. The request is invalid.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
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
        summary = "Change zone's proxy type to NetXMS agent"
)
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneUpdateProxyToNetxmsDocs {
}
