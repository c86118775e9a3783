/*
 * Handles a PUT of a JSON body at a CLI mode change password path to change its description. The
 * body is validated first; if that fails, Spring raises MethodArgumentNotValidException before
 * update runs, and the handler in this class answers 400 with the validation code and the
 * non-blank violation messages. Otherwise the path UUID and the description go into a command for
 * the update use case, and its Result becomes 204 on success or the resolved status with an
 * ErrorResponse on failure.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.update;

import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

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
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionUseCase;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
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
public final class CliModeChangePasswordUpdateDescriptionController {

    /**
     * Lombok rejects a null use case when the builder builds the controller.
     */
    @NonNull
    private CliModeChangePasswordUpdateDescriptionUseCase useCase;

    @CliModeChangePasswordUpdateDescriptionDocs
    @PutMapping(
            path = "/api/v3/cli_mode_change_passwords/{uuid}",
            consumes = APPLICATION_JSON_VALUE,
            produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> update(@PathVariable("uuid") String uuid,
                                    @RequestBody @Validated CliModeChangePasswordUpdateDescriptionRequest request) {

        log.info("[update] updating cli mode change password description with uuid = '{}', request = '{}'", uuid, request);

        // Only the description is taken from the body; the resource to change is chosen by the
        // path UUID.
        final Result<?> result = this.useCase.updateDescription(
                CliModeChangePasswordUpdateDescriptionCommand
                        .builder()
                        .identity(Identity.of(uuid))
                        .description(request.getDescription())
                        .build()
        );

        if (result.isSuccess()) {
            log.info("[update] description updated");
            return ResponseEntity.noContent().build();
        }

        net.dravevan.common.lang.Error error = result.error();
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
        log.warn("[update] returning code = '{}', error = '{}'", statusCode, error);

        return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

    /**
     * Declared in this controller, so it handles only validation failures raised for this
     * controller's handler methods, such as an over-long description in the update body.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Update cli mode change password failed", e);

        List<String> errorDetails = getDetails(e);

        // Validation failures always answer 400 with ValidationErrorCodes.INVALID, never a status
        // resolved from a domain error code.
        final ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);
        log.warn("[update] returning code = '{}', error = '{}'", BAD_REQUEST, response);

        return ResponseEntity
                .status(BAD_REQUEST)
                .body(response);
    }

    private List<String> getDetails(MethodArgumentNotValidException e) {
        // Collects each error's default message and drops null, empty or whitespace-only ones; two
        // violations where one has a blank message give a single detail, and the list can end up
        // empty.
        List<String> errorDetails = e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        return errorDetails;
    }

}
