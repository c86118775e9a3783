/*
 * Handles POST on the credentials endpoint. The JSON body is bound and validated into a request,
 * copied field by field into a create command, and passed to the create use case. A successful
 * Result gives 201 with a ResourceId holding only the new identity's uuid. A failed one gives the
 * status HttpStatusCodeResolver returns for the error code, with an ErrorResponse carrying that
 * code and the error's details as a one-item list. Unreadable JSON and failed bean validation
 * never reach the use case: the two exception handlers turn them into 400 responses with the
 * INVALID code.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.create;

import static java.util.Collections.singletonList;
import static net.dravevan._new.RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE;
import static net.dravevan.common.lang.ValidationErrorCodes.INVALID;
import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.ResourceId;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class CredentialsCreateController {

    @NonNull
    private final CredentialsCreateUseCase credentialsCreateUseCase;

    /**
     * Create credential
     *
     * @param request object containing user request data
     * @return response with a response model for the request
     */
    @CredentialsCreateDocs
    @PostMapping(path = "/api/v3/credentials",
            consumes = APPLICATION_JSON_VALUE,
            produces = APPLICATION_JSON_VALUE
    )
    public ResponseEntity<?> create(@RequestBody @Validated final CredentialsCreateRequest request) {

        // The whole request is logged; its toString masks any password or SSH key it holds.
        log.info("[create] creating credentials with request = '{}'", request);

        // Request fields, nulls included, pass through unchanged; the only checks made here are
        // the ones @Validated ran before this method was entered.
        final Result<Identity> result = credentialsCreateUseCase.create(CredentialsCreateCommand.builder()
                .type(request.getType())
                .username(request.getUsername())
                .password(request.getPassword())
                .sshKey(request.getSshKey())
                .description(request.getDescription())
                .highSecurityMode(request.getHighSecurityMode())
                .build());

        if (result.isSuccess()) {
            // Only the uuid reaches the client; the identity's id is not returned.
            final ResourceId resourceId = new ResourceId(result.get().getUuid());
            log.info("[create] returning = '{}'", resourceId);
            return ResponseEntity.status(CREATED)
                    .body(resourceId);
        }

        // Written fully qualified because a bare Error would refer to java.lang.Error.
        final net.dravevan.common.lang.Error error = result.error();
        final int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[create] returning code = '{}', error = '{}'", statusCode, error);

        // The single detail is wrapped in a list so the body has the same shape as validation
        // failures, which can carry several messages.
        return ResponseEntity.status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), singletonList(error.getDetails())
                ));

    }

    /**
     * Raised when the body cannot be parsed or bound, such as malformed JSON or a string where a
     * boolean is expected. The client gets a fixed message instead of the parser's text. Declared
     * inside this controller, it handles only this controller's requests.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<?> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {

        log.warn("Creating credentials failed", e);

        final ErrorResponse response = new ErrorResponse(INVALID,
                singletonList(HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));

        logResponseAsWarning(response);

        return ResponseEntity.status(BAD_REQUEST)
                .body(response);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(final MethodArgumentNotValidException e) {

        log.warn("Creating credentials failed", e);

        final List<String> errorDetails = getDetails(e);
        final ErrorResponse response = new ErrorResponse(INVALID, errorDetails);

        logResponseAsWarning(response);

        return ResponseEntity.status(BAD_REQUEST)
                .body(response);
    }

    /**
     * Collects the default message of every field and object error and drops null or blank ones.
     * Errors "Type must not be null" and a blank message give a one-item list; if every message is
     * blank, the list is empty.
     */
    private List<String> getDetails(final MethodArgumentNotValidException e) {
        return e.getAllErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * Both callers always answer 400, so the status logged here is fixed.
     */
    private void logResponseAsWarning(final ErrorResponse errorResponse) {
        log.warn("[create] returning code = '{}', error = '{}'", BAD_REQUEST, errorResponse);
    }
}
