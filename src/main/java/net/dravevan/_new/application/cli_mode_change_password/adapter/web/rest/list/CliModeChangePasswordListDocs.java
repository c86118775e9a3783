/*
 * Bundles the OpenAPI description of the endpoint that lists CLI mode change passwords into one
 * reusable annotation, which may be placed only on methods and is kept at runtime. It declares the
 * "passwords" query parameter, which matches a field of CliModeChangePasswordFilterDto. It
 * documents a paginated CliModeChangePasswordListDto on success and ErrorResponse bodies on
 * failure.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.list;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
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
 * The operation requires the token-security scheme. A 400 response covers invalid filter
 * parameters. The 400, 401 and 403 responses all use the ErrorResponse schema, so clients handle
 * every documented failure in one way. The parameter name "passwords" must stay equal to the
 * request parameter the handler binds, or the generated documentation will describe a parameter
 * the endpoint never reads.
 */
@Operation(
        operationId = "List cli mode change passwords",
        method = "GET",
        tags = {"CliModeChangePasswords"},
        security = @SecurityRequirement(name = "token-security"),
        parameters = {
                @Parameter(
                        name = "passwords",
                        description = "Filter CLI mode passwords by passwords"
                )
        },
        responses = {
                @ApiResponse(
                        responseCode = "200",
                        description = "OK : Return list of CLI mode passwords.",
                        content = @Content(schema = @Schema(implementation = CliModeChangePasswordListDto.class))
                ),
                @ApiResponse(
                        responseCode = "400",
                        description = "Invalid argument : if any of the specified parameters are invalid.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(
                        responseCode = "401",
                        description = "Unauthorized : if the user doesn't have the required privileges.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                ),
                @ApiResponse(
                        responseCode = "403",
                        description = "Unauthenticated : if the user can not be authenticated.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))
                )
        },
        summary = "Get a list of CLI mode passwords"
)
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CliModeChangePasswordListDocs {
}
