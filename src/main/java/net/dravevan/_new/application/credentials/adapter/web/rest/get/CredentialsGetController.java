/*
 * Serves one credential by uuid: the path value is wrapped as an Identity in a get command, and
 * the use case returns a Result. A found CredentialsModel is converted by ModelMapper into a
 * CredentialDto and returned with 200. A failure takes the same error path as the other
 * credentials controllers, with the status resolved from the error code.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.get;

import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.use_case.credentials_get.CredentialGetCommand;
import net.dravevan._new.application.credentials.use_case.credentials_get.CredentialsGetUseCase;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@Slf4j
public final class CredentialsGetController {

    /**
     * Lombok null-checks both dependencies in the builder-generated constructor.
     */
    @NonNull
    private final ModelMapper credentialsModelMapper;
    @NonNull
    private final CredentialsGetUseCase credentialsGetUseCase;

    @CredentialsGetDocs
    @GetMapping(path = "/api/v3/credentials/{uuid}",
        produces = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<?> get(
        @PathVariable("uuid") String uuid
    ) {

        log.info("[get] getting credential with uuid = '{}'", uuid);

        CredentialGetCommand command = CredentialGetCommand.builder()
            .identity(Identity.of(uuid))
            .build();

        Result<CredentialsModel> result = credentialsGetUseCase.get(command);

        if (result.isSuccess()) {
            // The domain model is never returned directly; ModelMapper copies its matching
            // properties into CredentialDto, which is what gets logged and serialized.
            var credentialDto = credentialsModelMapper.map(result.get(), CredentialDto.class);
            log.info("[get] returning = '{}'", credentialDto);
            return ResponseEntity.ok().body(credentialDto);
        } else {
            Error error = result.error();
            // The details are wrapped in a one-element list because ErrorResponse carries a list
            // of details while an Error holds a single value.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[get] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }
}
