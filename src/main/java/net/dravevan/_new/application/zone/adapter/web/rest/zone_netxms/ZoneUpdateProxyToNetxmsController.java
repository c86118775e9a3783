/*
 * Handles a POST that points a zone's proxy settings at a NetXMS server. It copies the path uuid
 * and the JSON body's address, port, username, password and proxy node id into a command, hands
 * that command to the use case, and turns the returned Result into an HTTP reply. Success answers
 * 204 with no body. A failed Result answers with the status resolved from its error code and an
 * ErrorResponse carrying that code and one detail. Two local exception handlers answer 400 when
 * the body can't be parsed or fails bean validation, using the same ErrorResponse shape.
 */
package net.dravevan._new.application.zone.adapter.web.rest.zone_netxms;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.RequestErrorMessages;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.zone_netxms.ZoneUpdateProxyToNetxmsCommand;
import net.dravevan._new.application.zone.use_case.zone_netxms.ZoneUpdateProxyToNetxmsUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class ZoneUpdateProxyToNetxmsController {

    private static final Logger log = LoggerFactory.getLogger(ZoneUpdateProxyToNetxmsController.class);

    @NonNull
    private final ZoneUpdateProxyToNetxmsUseCase zoneProxyToNetxmsUseCase;

    @ZoneUpdateProxyToNetxmsDocs
    @PostMapping(
            path = "/api/v3/zones/{uuid}/proxy:netxms",
            consumes = APPLICATION_JSON_VALUE,
            produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> updateZoneProxyToNetxms(
            @NotBlank @PathVariable(name = "uuid") String uuid,
            @RequestBody @Validated NetxmsProxyRequest request
    ) {
        log.info("[updateZoneProxyToNetxms] update zone proxy with uuid = '{}'", uuid);

        // The uuid string is wrapped in an Identity, and each body field is read through its
        // getter and set on the command one to one.
        Result<ZoneModel> result = zoneProxyToNetxmsUseCase.zoneProxyToNetxms(
                ZoneUpdateProxyToNetxmsCommand.builder()
                        .identity(Identity.of(uuid))
                        .address(request.getAddress())
                        .port(request.getPort())
                        .username(request.getUsername())
                        .password(request.getPassword())
                        .tcpProxyNodeId(request.getTcpProxyNodeId())
                        .build()
        );

        if (result.isSuccess()) {
            // The updated model is only written to the log; the client receives 204 No Content
            // with an empty body.
            log.info("[updateZoneProxyToNetxms] returning = '{}'", result.get());

            return ResponseEntity.noContent().build();
        }

        // Fully qualified because the bare name Error would resolve to java.lang.Error.
        net.dravevan.common.lang.Error error = result.error();
        // The HTTP status comes from the use case's error code rather than being fixed, so this
        // endpoint can answer with different statuses depending on the failure reported.
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
        log.warn("[updateZoneProxyToNetxms] returning code = '{}', error = '{}'", statusCode, error);

        // The single details string is wrapped in a one-element list so this reply has the same
        // list-shaped ErrorResponse as the validation handler.
        return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

    /**
     * Runs when the JSON body is missing or can't be deserialized into NetxmsProxyRequest, before
     * the endpoint method is entered; the exception is only logged, and the client gets a fixed
     * message instead.
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<?> handleHttpMessageNotReadableException(HttpMessageNotReadableException e) {
        log.warn("Update zone proxy to netxms failed", e);

        ErrorResponse response = new ErrorResponse(
                ValidationErrorCodes.INVALID,
                Collections.singletonList(RequestErrorMessages.HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE.toString()));
        logResponseAsWarning(response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Updating zone proxy to netxms failed", e);

        List<String> errorDetails = getDetails(e);
        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);
        logResponseAsWarning(response);

        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(response);
    }

    /**
     * Blank default messages are filtered out, so if no error carries a message the details list
     * is empty rather than holding blank strings.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * Logs BAD_REQUEST as a constant because both exception handlers answer with that status.
     */
    private void logResponseAsWarning(ErrorResponse errorResponse) {
        log.warn("[updateZoneProxyToNetxms] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, errorResponse);
    }

}
