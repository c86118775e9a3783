/*
 * Annotation that gathers the OpenAPI description of the GET endpoint returning one push operation
 * result by uuid. Placing it on a handler method attaches the whole Operation block there, so the
 * controller stays free of documentation attributes.
 */
package net.dravevan._new.application.push.adapter.web.rest.get_op_result;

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
 * A 200 response carries a PushOperationGetResponse body, while 401, 403 and 404 all use the
 * ErrorResponse schema. Callers must satisfy the token-security requirement, and the endpoint is
 * listed under the Jobs tag.
 */
@Operation(
        operationId = "Get push operation result",
        method = "GET",
        tags = {"Jobs"},
        security = {
                @SecurityRequirement(name = "token-security")
        },
        responses = {
                @ApiResponse(
                        responseCode = "200",
                        description = "OK. Returns push operation result.",
                        content = @Content(
                                schema = @Schema(implementation = PushOperationGetResponse.class)
                        )
                ),
                @ApiResponse(
                        responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = @Content(
                                schema = @Schema(implementation = ErrorResponse.class)
                        )
                ),
                @ApiResponse(
                        responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = @Content(
                                schema = @Schema(implementation = ErrorResponse.class)
                        )
                ),
                @ApiResponse(
                        responseCode = "404",
                        description = "Not found. One or more resources specified in request could not be found on local server.",
                        content = @Content(
                                schema = @Schema(implementation = ErrorResponse.class)
                        )
                )
        },
        summary = "Get a single push operation result by uuid"
)
@Target({
        // Limited to methods and kept at runtime, so reflection-based OpenAPI scanning can read
        // the Operation attributes while the application runs.
        ElementType.METHOD
})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface PushOperationGetDocs {
}
