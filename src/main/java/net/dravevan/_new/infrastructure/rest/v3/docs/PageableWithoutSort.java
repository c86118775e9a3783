package net.dravevan._new.infrastructure.rest.v3.docs;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents the paging query parameters of a list endpoint whose Pageable argument is hidden from
 * the OpenAPI description. Sorting is not offered, so no sort parameter is listed.
 */
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Parameter(in = ParameterIn.QUERY,
        name = "page",
        description = "Zero-based page index (0..N)",
        schema = @Schema(type = "integer", defaultValue = "0"))
@Parameter(in = ParameterIn.QUERY,
        name = "size",
        description = "The size of the page to be returned",
        schema = @Schema(type = "integer", defaultValue = "20"))
public @interface PageableWithoutSort {
}
