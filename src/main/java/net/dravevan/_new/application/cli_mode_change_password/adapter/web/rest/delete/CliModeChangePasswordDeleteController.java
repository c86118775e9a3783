/*
 * Handles HTTP DELETE for a batch of cli mode change passwords. It turns the "uuids" query values
 * into Identity objects and sends them in one command to the delete use case. It then maps the
 * single Result to a response. Success gives 204 No Content with no body. Failure gives the status
 * that HttpStatusCodeResolver picks for the error code, with a JSON ErrorResponse holding that
 * code and a one-element details list.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.delete;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete.CliModeChangePasswordDeleteCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete.CliModeChangePasswordDeleteUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CliModeChangePasswordDeleteController {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordDeleteController.class);

    /**
     * Lombok adds a null check to the generated constructor and builder, so a missing use case
     * fails at construction rather than on the first request.
     */
    @NonNull
    private final CliModeChangePasswordDeleteUseCase useCase;

    @CliModeChangePasswordDeleteDocs
    @DeleteMapping(path = "/api/v3/cli_mode_change_passwords", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> delete(@RequestParam("uuids") final List<String> uuids) {
        log.info("[delete] deleting cli mode change passwords with uuid(s) = '{}'", uuids);

        // Spring splits a comma-separated value, so ?uuids=a,b binds two strings. Each string
        // becomes an Identity in request order, and all of them go into one command. The whole
        // batch therefore succeeds or fails with a single Result.
        final Result<?> result =
                useCase.delete(CliModeChangePasswordDeleteCommand.builder()
                        .identities(
                                uuids.stream()
                                        .map(Identity::of)
                                        .collect(Collectors.toList())
                        )
                        .build()
                );

        if (result.isSuccess()) {
            log.info("[delete] cli mode change passwords successfully deleted");
            return ResponseEntity.noContent().build();
        }

        // Fully qualified because a plain Error would resolve to java.lang.Error.
        final net.dravevan.common.lang.Error error = result.error();
        final int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[delete] returning code = '{}', error = '{}'", statusCode, error);
        // The single details value is wrapped in a list because ErrorResponse carries a list of
        // details.
        return ResponseEntity.status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }
}
