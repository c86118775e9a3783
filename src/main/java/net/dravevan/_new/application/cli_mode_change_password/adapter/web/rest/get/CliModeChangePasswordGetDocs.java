/*
 * Bundles the OpenAPI description of the endpoint that returns a single CLI mode change password
 * into one reusable annotation. It carries @Operation as a meta-annotation, is kept at runtime and
 * may be placed only on methods. The annotated handler method then holds no documentation details
 * of its own.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get;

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
 * The endpoint requires the token-security scheme, and that name must match a security scheme
 * declared in the OpenAPI configuration. A 200 response returns a CliModeChangePasswordDto body.
 * The 401, 403 and 404 responses all share the ErrorResponse schema, so a client can parse every
 * documented failure the same way.
 */
@Operation(
        operationId = "Get cli mode change password",
        method = "GET",
        tags = {"CliModeChangePasswords"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(
                        responseCode = "200",
                        description = "OK. Returns CLI mode change password.",
                        content = @Content(schema = @Schema(implementation = CliModeChangePasswordDto.class))
                ),
                @ApiResponse(
                        responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(
                        responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(
                        responseCode = "404",
                        description = "Not found. Cli mode change password could not be found.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                )
        },
        summary = "Get a single CLI mode password",
        description = "To request this endpoint, token must be allowed to access credentials. " +
                "This can be set in User management -> Api token section."
)
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CliModeChangePasswordGetDocs {
}
