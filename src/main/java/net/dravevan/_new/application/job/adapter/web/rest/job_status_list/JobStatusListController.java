/*
 * Serves the job task status list as JSON: query parameters bind to a validated filter, which
 * becomes a JobStatusListCommand for the use case together with the page request. A successful
 * result maps each job model to a JobDto and keeps the use case's paginator. A failed result is
 * returned with the status resolved from its error code. Binding or validation failures of the
 * filter never reach list and are turned into 400 responses by the local handler.
 */
package net.dravevan._new.application.job.adapter.web.rest.job_status_list;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.RequestErrorMessages;
import net.dravevan._new.application.job.use_case.job_status_list.JobStatusListCommand;
import net.dravevan._new.application.job.use_case.job_status_list.JobStatusListUseCase;
import net.dravevan._new.infrastructure.rest.v3.docs.PageableWithoutSort;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springdoc.api.annotations.ParameterObject;
import org.springframework.beans.TypeMismatchException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Builder
@RestController
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class JobStatusListController {

    /**
     * Used only to turn each job model from the use case into a JobDto.
     */
    @NonNull private final ModelMapper jobModelMapper;
    @NonNull private final JobStatusListUseCase jobStatusListUseCase;

    @JobStatusListDocs
    @PageableWithoutSort
    @GetMapping(
            path = "/api/v3/jobs/tasks/status",
            produces = { MediaType.APPLICATION_JSON_VALUE }
    )
    public ResponseEntity<?> list(
            @Validated @ModelAttribute("filter") @ParameterObject JobStatusListFilterDto filter,
            @Parameter(hidden = true) Pageable pageable) {
        log.info("[list] getting task statuses by filter = '{}'", filter);

        // The filter's job uuid and type go into the command as the operation uuid and type, and
        // the pageable passes through unchanged.
        var result = this.jobStatusListUseCase.list(JobStatusListCommand
                .builder()
                .operationUuid(filter.getJobUuid())
                .operationType(filter.getJobType())
                .pageable(pageable)
                .build());

        if (result.isSuccess()) {

            // Items keep the order given by the use case, and an empty page yields an empty list
            // with the paginator still set.
            List<JobDto> jobDtoList = result.get().getList()
                    .stream()
                    .map(jobModel -> jobModelMapper.map(jobModel, JobDto.class))
                    .collect(Collectors.toList());

            JobStatusListDto jobStatusListResponse = new JobStatusListDto(jobDtoList, result.get().getPaginator());

            log.info("[list] returning = '{}'", jobStatusListResponse);
            return ResponseEntity.status(HttpStatus.OK).body(jobStatusListResponse);

        } else {
            var error = result.error();
            // The HTTP status comes from the error code, and the body wraps that code with the
            // error's details as a one-element list.
            var statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[list] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }

    }

    /**
     * Handles filter binding failures for this controller, so every bound or invalid filter
     * returns 400 with ValidationErrorCodes.INVALID.
     */
    @ExceptionHandler(BindException.class)
    public ResponseEntity<?> handleBindException(BindException e) {

        log.warn("Listing task statuses failed", e);

        // A filter value could not be converted to its target type
        if (e.getBindingResult().getAllErrors().stream().anyMatch(objectError -> objectError.contains(TypeMismatchException.class))) {
            // If even one error is a type mismatch, all other messages are dropped and a single
            // generic message is returned.
            var response = new ErrorResponse(ValidationErrorCodes.INVALID, Collections.singletonList(RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));
            logResponseAsWarning(response);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);

        } else { // Other validation errors, reported by their messages
            // Messages that are null or blank are removed, so the list may end up empty while the
            // status stays 400.
            var response = new ErrorResponse(ValidationErrorCodes.INVALID, e.getAllErrors()
                    .stream()
                    .map(DefaultMessageSourceResolvable::getDefaultMessage)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList()));
            logResponseAsWarning(response);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
        }
    }

    /**
     * Both callers reply with 400, so the logged status is fixed rather than read from a response.
     */
    private void logResponseAsWarning(ErrorResponse errorResponse) {
        log.warn("[list] returning code = '{}', error = '{}'",
            HttpStatus.BAD_REQUEST, errorResponse);
    }

}
