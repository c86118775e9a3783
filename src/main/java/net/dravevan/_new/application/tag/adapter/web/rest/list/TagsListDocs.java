/*
 * Defines a meta-annotation that packs the full OpenAPI description of the GET tag-listing
 * operation into one marker, so a handler method carries it instead of a long @Operation block. It
 * declares the "Tags" group and the "token-security" requirement. A 200 response has a TagsListDto
 * body, while 400, 401 and 403 responses have ErrorResponse bodies.
 */
package net.dravevan._new.application.tag.adapter.web.rest.list;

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

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Operation(operationId = "List tags",
           summary = "Get a list of tags",
           description = "",
           method = "GET",
           tags = {"Tags"},
           security = {@SecurityRequirement(name = "token-security")},
           responses = {@ApiResponse(responseCode = "200", description = "OK. Returns tags.", content = {@Content(schema = @Schema(implementation = TagsListDto.class))}),
                   @ApiResponse(responseCode = "400", description = "Invalid argument. One or more specified request parameters are invalid.", content = {@Content(schema = @Schema(implementation = ErrorResponse.class))}),
                   @ApiResponse(responseCode = "401", description = "Unauthenticated. The user cannot be authenticated.", content = {@Content(schema = @Schema(implementation = ErrorResponse.class))}),
                   @ApiResponse(responseCode = "403", description = "Unauthorized. The user doesn't have the required privileges.", content = {@Content(schema = @Schema(implementation = ErrorResponse.class))})
           }
)
public @interface TagsListDocs {
}
