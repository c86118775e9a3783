package net.dravevan._new.application.zone.adapter.web.rest.create;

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
import net.dravevan._new.ResourceId;

/**
 * OpenAPI description of the endpoint, read by springdoc from the controller method.
 */
@Operation(
        operationId = "Create zone",
        method = "POST",
        tags = {"Zones"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "201",
                        description = "Created. Returns the uuid of the created resource.",
                        content = @Content(schema = @Schema(implementation = ResourceId.class))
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
                @ApiResponse(responseCode = "409",
                        description = "Conflict. The request conflicts with the state of the resource.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(responseCode = "424",
                        description = "Failed dependency. Communication with licensing server failed.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                )
        },
        summary = "Create a zone"
)
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ZoneCreateDocs {
}
