/*
 * Defines a method-level annotation that carries OpenAPI documentation for the endpoint returning
 * one set of credentials. Swagger reads the @Operation meta-annotation from whichever handler
 * method this is placed on. Runtime retention keeps it visible to that reflective scan. The
 * operation is tagged under "Credentials" and bound to the "token-security" scheme. The annotation
 * documents four outcomes: 200 with a CredentialDto body, and 401, 403 or 404 with an
 * ErrorResponse body.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.get;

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
 * The security requirement name must match a security scheme declared in the OpenAPI
 * configuration, or the docs list no working auth for this call; the 404 entry covers a uuid that
 * matches no stored credentials.
 */
@Operation(
    operationId = "Get credentials",
    method = "GET",
    tags = {"Credentials"},
    security = @SecurityRequirement(name = "token-security"),
    responses = {
        @ApiResponse(
            responseCode = "200",
            description = "OK. Returns credentials.",
            content = @Content(
                schema = @Schema(
                    implementation = CredentialDto.class
                )
            )
        ),
        @ApiResponse(
            responseCode = "401",
            description = "Unauthenticated. The user cannot be authenticated.",
            content = @Content(
                schema = @Schema(
                    implementation = ErrorResponse.class
                )
            )
        ),
        @ApiResponse(
            responseCode = "403",
            description = "Unauthorized. The user doesn't have the required privileges.",
            content = @Content(
                schema = @Schema(
                    implementation = ErrorResponse.class
                )
            )
        ),
        @ApiResponse(
            responseCode = "404",
            description = "Not found. One or more resources specified in request could not be found on local server.",
            content = @Content(
                schema = @Schema(
                    implementation = ErrorResponse.class
                )
            )
        ),
    },
    summary = "Get single credentials by uuid",
    description = "To request this endpoint, token must be allowed to access credentials. This can be set in User management -> Api token section."
)
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialsGetDocs {
}
