package net.dravevan._new.application.credentials.adapter.web.rest.secured;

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
        operationId = "Enable credentials high security mode",
        method = "POST",
        tags = {"Credentials"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "204",
                        description = "No content. The request was carried out."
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
        summary = "Enable high security mode of credentials; their secret is no longer returned"
)
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialsEnableHighSecurityModeDocs {
}
