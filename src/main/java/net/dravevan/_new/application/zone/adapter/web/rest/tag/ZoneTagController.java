/*
 * Tags zones in bulk. A validated JSON body of zone and tag uuids is converted into two Identity
 * lists inside a ZoneTagCommand and handed to the tag use case. Success yields 204 No Content with
 * an empty body, while a use-case error is mapped to a status by HttpStatusCodeResolver.
 * Bean-validation failures on the body never reach tag: Spring raises
 * MethodArgumentNotValidException, and the local handler turns it into a 400 carrying the
 * collected violation messages.
 */
package net.dravevan._new.application.zone.adapter.web.rest.tag;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.zone.use_case.zone_tag.ZoneTagCommand;
import net.dravevan._new.application.zone.use_case.zone_tag.ZoneTagUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

@RestController
@Builder
public final class ZoneTagController {

    private static final Logger log = LoggerFactory.getLogger(ZoneTagController.class);

    @NonNull
    private final ZoneTagUseCase zoneTagUseCase;

    @ZoneTagDocs
    @PostMapping(path = "/api/v3/zones:tag", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> tag(@RequestBody @Validated final ZoneTagRequest request) {
        log.info("[tag] tagging zone(s) with request = '{}'", request);

        // Each uuid string becomes an Identity in its original position, so the use case sees
        // zones and tags in the order the client sent them.
        Result<?> result = zoneTagUseCase.tag(
                ZoneTagCommand.builder()
                        .zoneIdentities(request.getZoneUuids().stream()
                                .map(Identity::of)
                                .collect(Collectors.toList()))
                        .tagIdentities(request.getTagUuids().stream()
                                .map(Identity::of)
                                .collect(Collectors.toList()))
                        .build()
        );

        if (result.isSuccess()) {
            log.info("[tag] zone(s) tagged");
            return ResponseEntity.noContent().build();
        } else {
            net.dravevan.common.lang.Error error = result.error();
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[tag] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Tagging zone failed", e);

        List<String> errorDetails = getDetails(e);

        ErrorResponse response = new ErrorResponse(ValidationErrorCodes.INVALID, errorDetails);
        // The 400 status is logged here because this path never goes through
        // HttpStatusCodeResolver.
        log.warn("[tag] returning code = '{}', error = '{}'", HttpStatus.BAD_REQUEST, response);

        return ResponseEntity
                .status(HttpStatus.BAD_REQUEST)
                .body(response);
    }

    /**
     * Collects the default message of every field and object error, dropping messages that are
     * null, empty or whitespace. Two violations where only one has a message give a one-element
     * list, and violations with only blank messages give an empty list.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

}
