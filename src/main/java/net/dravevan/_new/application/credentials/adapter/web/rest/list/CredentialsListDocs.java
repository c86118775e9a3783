/*
 * Defines a method-level annotation that holds the OpenAPI description of the endpoint listing
 * credentials. It is kept at runtime so Swagger can read the @Operation metadata from the
 * annotated handler method. The operation sits under the "Credentials" tag and requires the
 * "token-security" scheme. A 200 response returns a CredentialsListDto, while a 401 or 403
 * response returns an ErrorResponse. Unlike the single-get docs, no 404 is documented, so an empty
 * match is expected to come back as a 200 with an empty list.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.list;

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
 * Callers are told that a token needs credentials access, which is granted in the Api token
 * section of User management.
 */
@Operation(
        operationId = "List credentials",
        method = "GET",
        tags = {"Credentials"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(
                        responseCode = "200",
                        description = "OK. Returns list of credentials.",
                        content = @Content(
                                schema = @Schema(implementation = CredentialsListDto.class)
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
                )},
        summary = "Get a list of credentials",
        description = "To request this endpoint, token must be allowed to access credentials. This can be set in User management -> Api token section."
)
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CredentialsListDocs {
}
