/*
 * Bundles the OpenAPI documentation for the delete-credentials endpoint into one reusable
 * annotation, so the handler method carries this single marker instead of the full Operation
 * block. Runtime retention with a METHOD target keeps it readable by reflection on that method.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.delete;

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
 * Describes a DELETE under the Credentials tag that requires the token-security scheme; success is
 * 204 with an empty body, shown as a Void schema, while 401 and 403 return an ErrorResponse body,
 * and the description tells callers the token needs credentials access.
 */
@Operation(operationId = "Delete credentials",
        method = "DELETE",
        tags = {"Credentials"},
        security = @SecurityRequirement(name = "token-security"),
        responses = {
                @ApiResponse(responseCode = "204",
                        description = "No content.",
                        content = @Content(schema = @Schema(implementation = Void.class))),
                @ApiResponse(responseCode = "401",
                        description = "Unauthenticated. The user cannot be authenticated.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))),
                @ApiResponse(responseCode = "403",
                        description = "Unauthorized. The user doesn't have the required privileges.",
                        content = @Content(schema = @Schema(implementation = ErrorResponse.class))),
        },
        description = "To request this endpoint, token must be allowed to access credentials. This can be set in User " +
                "management -> Api token section.",
        summary = "Delete credentials by uuid")
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeleteCredentialsDocs {
}
