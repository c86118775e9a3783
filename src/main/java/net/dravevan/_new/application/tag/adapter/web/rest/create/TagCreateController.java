/*
 * Serves POST /api/v3/tags. The validated JSON body becomes a TagCreateCommand and is passed to
 * the create use case. On success the response is 201 with a ResourceId holding the new tag's
 * uuid. On failure the use case error code is turned into an HTTP status, and the error details go
 * into an ErrorResponse. The two exception handlers turn unreadable bodies and failed bean
 * validation into 400 responses with the INVALID code.
 */
package net.dravevan._new.application.tag.adapter.web.rest.create;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.RequestErrorMessages;
import net.dravevan._new.ResourceId;
import net.dravevan._new.application.tag.use_case.tag_create.TagCreateCommand;
import net.dravevan._new.application.tag.use_case.tag_create.TagCreateUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Builder
@RestController
public final class TagCreateController {

    @NonNull
    private final TagCreateUseCase tagCreateUseCase;

    @TagCreateDocs
    @PostMapping(
            path = "/api/v3/tags",
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> create(
            @RequestBody
            @Validated
            TagCreateRequest request) {

        log.info("[create] creating tag with request = '{}'", request);

        TagCreateCommand tagCreateCommand = TagCreateCommand.builder()
                .name(request.getName())
                .backupStrippingPolicy(request.getBackupStrippingPolicy())
                .build();

        Result<Identity> result = tagCreateUseCase.create(tagCreateCommand);

        if (result.isSuccess()) {

            // Only the uuid is returned to the client, not the numeric id.
            ResourceId resourceId = new ResourceId(result.get().getUuid());

            log.info("[create] returning = '{}'", resourceId);

            return ResponseEntity.status(HttpStatus.CREATED).body(resourceId);
        }

        net.dravevan.common.lang.Error error = result.error();
        // The status comes from the error code, so failures from the use case are not fixed to
        // 400.
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[create] returning code = '{}', error = '{}'", statusCode, error);

        return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

    /**
     * Handles a body that cannot be read, such as malformed JSON. It replies with a fixed message
     * instead of the parser's exception text.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<?> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {

        log.warn("Creating tag failed", e);

        ErrorResponse errorResponse = new ErrorResponse(
                ValidationErrorCodes.INVALID,
                Collections.singletonList(RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));

        logResponseAsWarning(errorResponse);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {

        log.warn("Creating tag failed", e);

        // Holds one entry for each violation that has a non-blank message.
        List<String> errorDetails = getDetails(e);

        ErrorResponse errorResponse = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);

        logResponseAsWarning(errorResponse);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(errorResponse);
    }

    /**
     * Takes the default messages of all field and global errors. isNotBlank drops null, empty and
     * blank messages, so a violation with no message adds nothing, and the list can be empty.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {

        return e.getAllErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    private void logResponseAsWarning(ErrorResponse errorResponse) {

        // The status is fixed to BAD_REQUEST because only the two 400 handlers call this method.
        log.warn("[create] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, errorResponse);
    }
}
