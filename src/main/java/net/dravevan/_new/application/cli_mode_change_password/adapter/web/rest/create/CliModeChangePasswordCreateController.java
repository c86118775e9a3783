/*
 * Handles POST requests that create a change-password entry. The validated JSON request is turned
 * into a create command for the use case. On success it answers 201 with a ResourceId holding only
 * the new identity's uuid. On failure HttpStatusCodeResolver turns the use-case error code into
 * the status, and the error's details go into the body as a single-element list. Bean-validation
 * failures on the request body go to a local exception handler, which answers 400 with the INVALID
 * code and the non-blank messages.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.create;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.ResourceId;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_create.CliModeChangePasswordCreateCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_create.CliModeChangePasswordCreateUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@Builder
public final class CliModeChangePasswordCreateController {

    @NonNull
    private final CliModeChangePasswordCreateUseCase useCase;

    @CliModeChangePasswordCreateDocs
    @PostMapping(
            path = "/api/v3/cli_mode_change_passwords",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public ResponseEntity<?> create(@RequestBody @Validated CliModeChangePasswordCreateRequest request) {

        log.info("[create] creating cli mode change password with request = '{}'", request);

        // The command carries the three request fields unchanged; any further checks on them
        // belong to the use case.
        Result<Identity> result = useCase.create(CliModeChangePasswordCreateCommand.builder()
                .password(request.getPassword())
                .description(request.getDescription())
                .highSecurityMode(request.getHighSecurityMode())
                .build());

        if (result.isSuccess()) {

            // Only the uuid reaches the client; the numeric id in the Identity is not exposed.
            ResourceId resourceId = new ResourceId(result.get().getUuid());
            log.info("[create] returning = '{}'", resourceId);

            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(resourceId);
        } else {

            // Fully qualified so it does not clash with java.lang.Error, which is imported by
            // default.
            net.dravevan.common.lang.Error error = result.error();
            // The status comes from the error code, for example an error whose code the resolver
            // maps to 404 yields a 404 response.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[create] returning code = '{}', error = '{}'", statusCode, error);

            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }

    }

    /**
     * Declared inside the controller, so it only handles validation failures raised for this
     * controller's requests.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {

        log.warn("Creating cli mode change password failed", e);

        List<String> errorDetails = getDetails(e);

        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);

        log.warn("[create] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(response);
    }

    /**
     * Default messages that are null or blank are dropped. If every message is blank the response
     * carries an empty details list.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {

        return e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
