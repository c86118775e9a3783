/*
 * Handles POST requests that remove tags from zones. The zone and tag UUID lists in the body
 * become Identity values in a command for the untag use case, and the returned Result becomes the
 * HTTP reply. Success gives 204 No Content with no body. Failure gives the status that
 * HttpStatusCodeResolver picks from the error code, with an ErrorResponse holding that code and
 * one detail string. Bodies that fail validation never reach the use case: the local exception
 * handler answers them with 400 and the INVALID code.
 */
package net.dravevan._new.application.zone.adapter.web.rest.untag;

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
import net.dravevan._new.application.zone.use_case.zone_untag.ZoneUntagCommand;
import net.dravevan._new.application.zone.use_case.zone_untag.ZoneUntagUseCase;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Zone "untag" controller.
 */
@Slf4j
@RestController
@Builder
public final class ZoneUntagController {

    @NonNull
    private final ZoneUntagUseCase zoneUntagUseCase;

    @ZoneUntagDocs
    @PostMapping(path = "/api/v3/zones:untag", consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> untag(@RequestBody @Validated ZoneUntagRequest request) {
        log.info("[untag] untagging zone(s) with request = '{}'", request);

        // Both lists keep the request's order, and an empty list passes through as an empty list
        // of identities.
        Result<?> result = zoneUntagUseCase.untag(ZoneUntagCommand.builder()
                .zoneIdentities(request.getZoneUuids().stream().map(Identity::of).collect(Collectors.toList()))
                .tagIdentities(request.getTagUuids().stream().map(Identity::of).collect(Collectors.toList()))
                .build());

        if (result.isSuccess()) {
            log.info("[untag] zone(s) untagged");
            return ResponseEntity.noContent().build();
        } else {
            Error error = result.error();
            // The status depends only on the error code, so one code always maps to the same
            // status for every request.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[untag] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity.status(statusCode).body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<?> handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        log.warn("Un-tagging zone failed", e);
        List<String> errorDetails = getDetails(e);
        ErrorResponse response = new ErrorResponse(INVALID, errorDetails);
        log.warn("[untag] returning code = '{}', error = '{}'", BAD_REQUEST, response);
        return ResponseEntity.status(BAD_REQUEST).body(response);
    }

    /**
     * Takes the default message of each field and global error and drops null or blank ones, so
     * the list can be empty even though validation failed.
     */
    private List<String> getDetails(MethodArgumentNotValidException e) {
        return e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

}
