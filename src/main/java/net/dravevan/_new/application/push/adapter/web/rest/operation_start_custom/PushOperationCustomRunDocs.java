/*
 * Bundles the OpenAPI description of the custom push start endpoint into one annotation, so a
 * controller method carries a single marker instead of the full @Operation block. RUNTIME
 * retention keeps it readable through reflection, and the METHOD target limits where it may be
 * placed.
 */
package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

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
 * Describes a POST operation under the Jobs tag that requires the token-security scheme. It
 * answers 200 with a PushOperationRunResponse body, and 400, 401 or 403 with an ErrorResponse
 * body. These entries only document the endpoint: they neither enforce security nor validate
 * input.
 */
@Operation(
        operationId = "Start custom push operation",
        method = "POST",
        tags = {
                "Jobs"
        },
        security = {
                @SecurityRequirement(name = "token-security")
        },
        responses = {
                @ApiResponse(responseCode = "200",
                        description = "OK. Returns job UUID.",
                        content = {
                                @Content(schema = @Schema(implementation = PushOperationRunResponse.class))
                        }
                ),
                @ApiResponse(responseCode = "400",
                        description = "Invalid argument. One or more specified request parameters are invalid.",
                        content = {
                                @Content(schema = @Schema(implementation = ErrorResponse.class))
                        }
                ),
                @ApiResponse(responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = {
                                @Content(schema = @Schema(implementation = ErrorResponse.class))
                        }
                ),
                @ApiResponse(responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = {
                                @Content(schema = @Schema(implementation = ErrorResponse.class))
                        }
                )
        },
        summary = "Start push operation"
)
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PushOperationCustomRunDocs {

}
