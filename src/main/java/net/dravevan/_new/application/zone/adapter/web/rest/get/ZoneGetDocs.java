/*
 * Defines a method-level annotation that bundles the OpenAPI description of the endpoint returning
 * one zone. A handler method marked with it carries this documentation through a single
 * annotation. Runtime retention keeps it readable by reflection. The success body is described by
 * ZoneDto and every error body by ErrorResponse.
 */
package net.dravevan._new.application.zone.adapter.web.rest.get;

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
import net.dravevan._new.application.zone.adapter.web.rest.ZoneDto;

/**
 * The operation is tagged "Zones" and names the "token-security" scheme as its security
 * requirement. Its documented outcomes are 200 for the zone, 401 when the caller cannot be
 * authenticated, 403 when privileges are lacking and 404 when a referenced resource is absent.
 * This documentation only describes these responses and does not produce them.
 */
@Operation(
        operationId = "Get zone",
        method = "GET",
        tags = {"Zones"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "200",
                        description = "OK. Returns zone.",
                        content =  @Content(schema = @Schema(implementation = ZoneDto.class))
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
                )
        },
        summary = "Get a single zone by uuid"
)
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneGetDocs {
}
