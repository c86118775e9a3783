/*
 * Exposes a bulk delete over REST: each uuids query value is wrapped as an Identity in a delete
 * command, and the Result from the use case becomes the HTTP response. Success gives 204 with no
 * body. Failure gives the status resolved from the error code plus an ErrorResponse.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.delete;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteCommand;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteUseCase;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@Slf4j
public final class CredentialsDeleteController {

    @NonNull
    private final CredentialsDeleteUseCase credentialsDeleteUseCase;

    @DeleteCredentialsDocs
    @DeleteMapping(path = "/api/v3/credentials",
        produces = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<?> delete(
        @RequestParam("uuids") List<String> uuids
    ) {

        log.info("[delete] deleting credentials with uuid(s) = '{}'", uuids);

        // Each uuid string becomes an Identity in request order, so ?uuids=a&uuids=b gives a
        // command with two identities.
        CredentialsDeleteCommand command = CredentialsDeleteCommand.builder()
            .credentialsIdentities(uuids.stream().map(Identity::of).collect(Collectors.toList()))
            .build();

        Result<?> result = credentialsDeleteUseCase.delete(command);

        if (result.isSuccess()) {
            log.info("[delete] credentials successfully deleted");
            return ResponseEntity.noContent().build();
        } else {
            Error error = result.error();
            // The status is derived only from the error code, so a given code maps to the same
            // HTTP status in every credentials controller that uses this resolver.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[delete] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }
}
