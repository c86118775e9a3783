/*
 * Exposes a POST endpoint that turns on high security mode for one credential, identified by the
 * UUID in the path. The raw UUID string is wrapped in an Identity and sent as a command to the use
 * case. The returned Result alone decides the response. On success the response is 204 with no
 * body. Otherwise the error code is resolved to an HTTP status and returned with an ErrorResponse
 * that carries the single error detail.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.secured;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityCommand;
import net.dravevan._new.application.credentials.use_case.credentials_secured.CredentialsEnableHighSecurityModeUseCase;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Builder
@RestController
public final class CredentialsEnableHighSecurityModeController {

    /**
     * Lombok adds a null check here, so building the controller without a use case fails at
     * construction.
     */
    @NonNull
    private final CredentialsEnableHighSecurityModeUseCase credentialsEnableHighSecurityModeUseCase;

    @CredentialsEnableHighSecurityModeDocs
    @PostMapping(path = "/api/v3/credentials/{uuid}:enable_high_security_mode", produces = "application/json")
    public ResponseEntity<?> enableHighSecurityMode(@PathVariable("uuid") String uuid) {
        log.info("[enableHighSecurityMode] enabling high security mode for credentials with uuid = '{}'", uuid);

        // The path string is passed on unchecked; any check of its format happens in Identity or
        // the use case.
        Result<?> result = credentialsEnableHighSecurityModeUseCase.updateCredentialsHighSecurityMode(
                CredentialsEnableHighSecurityCommand.builder()
                        .identity(Identity.of(uuid))
                        .build());

        return getResponseEntity(result);
    }

    private ResponseEntity<?> getResponseEntity(@NonNull Result<?> result) {
        if (result.isSuccess()) {
            log.info("[enableHighSecurityMode] high security mode enabled");

            return ResponseEntity.noContent().build();
        } else {

            net.dravevan.common.lang.Error error = result.error();
            // The numeric status comes entirely from the resolver, so changing a status for an
            // error code means changing HttpStatusCodeResolver, not this class.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[enableHighSecurityMode] returning code = '{}', error = '{}'", statusCode, error);

            // The one detail is wrapped in a single-element list to fit ErrorResponse's list of
            // details.
            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

}
