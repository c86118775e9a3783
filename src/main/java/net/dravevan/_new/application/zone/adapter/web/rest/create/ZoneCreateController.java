/*
 * Exposes zone creation over HTTP: a JSON POST body is validated by Spring, copied into a
 * ZoneCreateCommand and passed to ZoneCreateUseCase, whose Result becomes either 201 with the new
 * resource id or an error status with an ErrorResponse. Two exception handlers in the same
 * controller turn unreadable bodies and failed validation into 400 responses that carry the
 * INVALID code and a list of messages.
 */
package net.dravevan._new.application.zone.adapter.web.rest.create;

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
import net.dravevan._new.ResourceId;
import net.dravevan._new.application.zone.use_case.zone_create.NetxmsProxyInfo;
import net.dravevan._new.application.zone.use_case.zone_create.ZoneCreateCommand;
import net.dravevan._new.application.zone.use_case.zone_create.ZoneCreateUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public final class ZoneCreateController {

    /**
     * Lombok adds a null check for this field to the generated constructor, so building the
     * controller without a use case fails at construction rather than on the first request.
     */
    @NonNull
    private final ZoneCreateUseCase zoneCreateUseCase;

    @ZoneCreateDocs
    @PostMapping(path = "/api/v3/zones", consumes = "application/json", produces = "application/json")
    public ResponseEntity<?> create(@RequestBody @Validated ZoneCreateRequest request) {
        log.info("[create] creating zone with request = '{}'", request);

        ZoneCreateCommand command = ZoneCreateCommand.builder()
                .name(request.getName())
                .number(request.getNumber())
                .description((request.getDescription() == null) ? null : request.getDescription())
                .proxyType(request.getProxyType())
                .netxmsProxyInfo(request.getNetxmsProxyDto() == null ? null : NetxmsProxyInfo.builder()
                        .username(request.getNetxmsProxyDto().getUsername())
                        .password(request.getNetxmsProxyDto().getPassword())
                        .address(request.getNetxmsProxyDto().getAddress())
                        .port(request.getNetxmsProxyDto().getPort())
                        .tcpProxyNodeId(request.getNetxmsProxyDto().getTcpProxyNodeId())
                        .build())
                .build();

        Result<Identity> result = zoneCreateUseCase.create(command);
        if (result.isSuccess()) {
            // On success the UUID of the created identity is wrapped in a ResourceId and returned
            // with 201 Created.
            ResourceId resourceId = new ResourceId(result.get().getUuid());
            log.info("[create] returning = '{}'", resourceId);
            return ResponseEntity.status(HttpStatus.CREATED).body(resourceId);
        }

        final net.dravevan.common.lang.Error error = result.error();
        // The HTTP status comes from HttpStatusCodeResolver keyed on the error code, so the use
        // case's error code alone decides it; the body carries that code and the details as a
        // one-element list.
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[create] returning code = '{}', error = '{}'", statusCode, error);

        return ResponseEntity.status(statusCode).body(
                new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

    /**
     * Spring calls this when the JSON body cannot be read or converted, e.g. malformed JSON,
     * before create runs; the exception text is only logged, and the client gets a fixed message
     * with the INVALID code.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<?> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        log.warn("Creating zone failed", e);

        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID,
                Collections.singletonList(RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));

        logResponseAsWarning(response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }

    /**
     * Gathers every validation message from the failed binding into one 400 response, so a client
     * sees all field problems at once.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Creating zone failed", e);

        List<String> errorDetails = getDetails(e);

        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);

        logResponseAsWarning(response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }

    /**
     * Maps each object and field error to its default message and drops blank ones, so a violation
     * with an empty message, such as a constraint's empty default, never reaches the client.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * The status logged here is fixed at 400, which matches because both handlers that call this
     * return BAD_REQUEST.
     */
    private void logResponseAsWarning(ErrorResponse errorResponse) {
        log.warn("[create] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, errorResponse);
    }
}
