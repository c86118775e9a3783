/*
 * Handles a POST to a path ending in the custom verb ':enable_high_security_mode' by wrapping the
 * path UUID in an Identity, sending it as a command to the enable use case and turning the
 * returned Result into an HTTP response. Success gives 204 with no body; failure gives the status
 * resolved from the error code and an ErrorResponse with that code and a one-element details list.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.secured;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityModeUseCase;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Builder
@RestController
public final class CliModeChangePasswordHighSecurityModeController {

    /**
     * Lombok rejects a null use case when the builder builds the controller, so a missing
     * dependency fails at construction and not on a request.
     */
    @NonNull
    private final CliModeChangePasswordEnableHighSecurityModeUseCase cliModeChangePasswordEnableHighSecurityModeUseCase;

    @CliModeChangePasswordHighSecurityModeDocs
    @PostMapping(
            path = "/api/v3/cli_mode_change_passwords/{uuid}:enable_high_security_mode",
            produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> enableHighSecurityMode(@PathVariable("uuid") final String uuid) {

        log.info("[enableHighSecurityMode] enabling high security mode for cli mode change password with uuid = '{}'", uuid);

        // The raw path text goes into Identity.of as is; any rejection of the value is left to
        // Identity or the use case.
        Result<?> result = this.cliModeChangePasswordEnableHighSecurityModeUseCase
                .enableHighSecurityMode(
                        CliModeChangePasswordEnableHighSecurityCommand
                                .builder()
                                .identity(Identity.of(uuid))
                                .build()
                );

        return this.getResponseEntity(result);
    }

    private ResponseEntity<?> getResponseEntity(@NonNull Result<?> result) {

        if (result.isSuccess()) {
            log.info("[enableHighSecurityMode] high security mode enabled");
            return ResponseEntity.noContent().build();
        }

        final net.dravevan.common.lang.Error error = result.error();
        // The status comes from HttpStatusCodeResolver, so the error-code-to-status mapping is
        // kept out of this controller.
        int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
        log.warn("[enableHighSecurityMode] returning code = '{}', error = '{}'", statusCode, error);

        // The single detail is wrapped in a one-element list because ErrorResponse takes a list of
        // messages.
        return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }

}
