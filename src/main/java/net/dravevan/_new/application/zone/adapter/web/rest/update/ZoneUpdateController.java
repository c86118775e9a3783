/*
 * Handles PUT requests that update one zone. The path UUID becomes the zone Identity, and the
 * validated body supplies the name, number and description of the update command. The use case
 * returns a Result, which getResponseEntity turns into 204 No Content on success. On failure it
 * returns the status that HttpStatusCodeResolver maps from the error code, plus an ErrorResponse
 * with that code and one detail. Body validation errors stop the request before the use case and
 * come back as 400 with the INVALID code and the non-blank validation messages.
 */
package net.dravevan._new.application.zone.adapter.web.rest.update;

import static net.dravevan.common.lang.ValidationErrorCodes.INVALID;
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
import net.dravevan._new.application.zone.use_case.zone_update.ZoneUpdateCommand;
import net.dravevan._new.application.zone.use_case.zone_update.ZoneUpdateUseCase;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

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

/**
 * Zone update controller.
 */
@Slf4j
@RestController
@Builder
public final class ZoneUpdateController {

    @NonNull
    private final ZoneUpdateUseCase zoneUpdateUseCase;

    @ZoneUpdateDocs
    @PutMapping(path = "/api/v3/zones/{uuid}", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> update(@RequestBody @Validated ZoneUpdateRequest request, @PathVariable(name = "uuid") String uuid) {
        log.info("[update] updating zone with request = '{}'", request);

        Result<Identity>result = zoneUpdateUseCase.update(
                ZoneUpdateCommand.builder()
                        .identity(Identity.of(uuid))
                        .name(request.getName())
                        .number(request.getNumber())
                        .description(request.getDescription() == null ? null : request.getDescription())
                        .build()
        );

        // The Identity carried by a successful result is not sent back; only success or failure
        // decides the response.
        return getResponseEntity(result);
    }

    private ResponseEntity<?> getResponseEntity(@NonNull Result<?> result) {
        if (result.isSuccess()) {
            log.info("[update] zone updated");
            return ResponseEntity.noContent().build();
        } else {
            Error error = result.error();
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[update] returning code = '{}', error = '{}'", statusCode, error);
            // The single detail is wrapped in a one-element list, the same list shape the
            // validation handler fills with several messages.
            return ResponseEntity.status(statusCode).body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

    /**
     * Catches body validation failures for this controller's endpoint and answers 400 with INVALID
     * before any update is attempted.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Updating zone failed", e);
        List<String> errorDetails = getDetails(e);
        ErrorResponse response = new ErrorResponse(INVALID, errorDetails);
        log.warn("[update] returning code = '{}', error = '{}'", BAD_REQUEST, response);
        return ResponseEntity.status(BAD_REQUEST).body(response);
    }

    /**
     * Uses the default message of each validation error and drops null or blank ones, so the
     * detail list may be empty.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

}
