/*
 * Bundles the OpenAPI description of the job status list GET endpoint into one annotation placed
 * on a method, so the endpoint code carries no Swagger detail; runtime retention keeps it readable
 * through reflection.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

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
 * Success returns JobStatusListDto and every listed error returns ErrorResponse; the description's
 * rule forbidding a job uuid together with a job type is the one JobStatusListFilterConstraint
 * checks on JobStatusListFilterDto, so both texts must change together. The security entry refers
 * to a scheme named token-security, which has to be declared in the OpenAPI components for the
 * requirement to resolve.
 */
@Operation(
        tags = "Jobs",
        security = {@SecurityRequirement(name = "token-security")},
        method = "GET",
        operationId = "List jobs status",
        responses = {
                @ApiResponse(responseCode = "200", description = "OK. Returns tasks.", content = @Content(schema = @Schema(implementation = JobStatusListDto.class))),
                @ApiResponse(responseCode = "400", description = "Invalid argument. One or more specified request parameters are invalid.", content = @Content(schema = @Schema(implementation = ErrorResponse.class))),
                @ApiResponse(responseCode = "401", description = "Unauthenticated. The user cannot be authenticated.", content = @Content(schema = @Schema(implementation = ErrorResponse.class))),
                @ApiResponse(responseCode = "403", description = "Unauthenticated : if the user can not be authenticated.", content = @Content(schema = @Schema(implementation = ErrorResponse.class)))
        },
        summary = "Get a list of tasks",
        description = "This endpoint lists task statuses. " +
                "If no parameter is specified, it returns the list of all running tasks. " +
                "Specifying job uuid parameter results in returning all running task statuses belonging to this job. " +
                "Specifying job type parameter results in returning all running task statuses for specified job type. " +
                "Specifying job UUID parameter and job type parameter is forbidden."
)
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface JobStatusListDocs {

}
