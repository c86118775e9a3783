/*
 * Serves a PUT that replaces a credential's description. The UUID comes from the path and the
 * description from a JSON body that is validated before the method runs. A valid body becomes a
 * command for the use case, whose Result turns into a 204 on success or a resolved status with an
 * ErrorResponse on failure. When body validation fails, Spring raises
 * MethodArgumentNotValidException instead of calling update. The local handler then answers 400
 * with the INVALID code and the non-blank validation messages.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.update;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateCommand;
import net.dravevan._new.application.credentials.use_case.credentials_update.CredentialsDescriptionUpdateUseCase;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Builder
@RestController
public final class CredentialsUpdateDescriptionController {

    @NonNull
    private final CredentialsDescriptionUpdateUseCase credentialsDescriptionUpdateUseCase;

    @CredentialsUpdateDescriptionDocs
    @PutMapping(path = "/api/v3/credentials/{uuid}", consumes = "application/json", produces = "application/json")
    public ResponseEntity<?> update(@PathVariable("uuid") String uuid, @RequestBody @Validated CredentialsUpdateRequest request) {
        log.info("[update] updating description with uuid = '{}', request = '{}'", uuid, request);

        Result<?> result = credentialsDescriptionUpdateUseCase.updateDescription(
                CredentialsDescriptionUpdateCommand.builder()
                        .identity(Identity.of(uuid))
                        .description(request.getDescription())
                        .build()
        );

        return getResponseEntity(result);
    }

    private ResponseEntity<?> getResponseEntity(@NonNull Result<?> result) {

        if (result.isSuccess()) {
            log.info("[update] description updated");

            return ResponseEntity.noContent().build();
        } else {

            net.dravevan.common.lang.Error error = result.error();
            // As in the other credentials controllers, the HTTP status is derived from the domain
            // error code rather than chosen here.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[update] returning code = '{}', error = '{}'", statusCode, error);

            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

    /**
     * Declared inside the controller, this handler covers only validation failures raised for this
     * controller's endpoints.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Update credentials failed", e);

        List<String> errorDetails = getDetails(e);
        // A validation failure always uses the generic INVALID code, with the individual messages
        // as details.
        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);

        log.warn("[update] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }

    private List<String> getDetails(MethodArgumentNotValidException e) {
        // getAllErrors includes both field errors and object-level errors, so a violation from a
        // class-level constraint such as the description length check is included. Null or blank
        // default messages are dropped. For example, violations with messages "Description must
        // not be longer then 255" and "" yield a one-element list.
        return e.getAllErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
