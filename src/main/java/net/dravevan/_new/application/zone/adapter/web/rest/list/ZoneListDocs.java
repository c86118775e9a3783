/*
 * Defines a method-level annotation that bundles the OpenAPI description of the zone list
 * endpoint. A handler method marked with it carries this documentation through a single
 * annotation. Runtime retention keeps it readable by reflection. The success body is described by
 * ZoneListDto and every error body by ErrorResponse.
 */
package net.dravevan._new.application.zone.adapter.web.rest.list;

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
 * The operation shares the "Zones" tag and the "token-security" requirement with the single-zone
 * operation. Its documented outcomes are 200 for the zones, 400 when a request parameter is
 * invalid, 401 when the caller cannot be authenticated and 403 when privileges are lacking. No 404
 * is listed.
 */
@Operation(
        operationId = "List zone",
        method = "GET",
        tags = {"Zones"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "200",
                        description = "OK. Returns zones.",
                        content = @Content(schema = @Schema(implementation = ZoneListDto.class))
                ),
                @ApiResponse(responseCode = "400",
                        description = "Invalid argument. One or more specified request parameters are invalid.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                )
        },
        summary = "Get a list of zones"
)
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneListDocs {
}
