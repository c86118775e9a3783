/*
 * Serves HTTP GET for one cli mode change password, with its uuid taken from the path. The uuid is
 * wrapped in an Identity and passed in a command to the get use case. A successful
 * CliModeChangePasswordModel is converted by ModelMapper into a CliModeChangePasswordDto and
 * returned with 200. A failed Result becomes an ErrorResponse, with the status resolved from the
 * error code. The same DTO type is reused by the list endpoint, so changing it changes both
 * responses.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get;

import java.util.Collections;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_get.CliModeChangePasswordGetCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_get.CliModeChangePasswordGetUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CliModeChangePasswordGetController {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordGetController.class);

    /**
     * The mapper defines how domain fields appear in the JSON, so field renames in the model or
     * DTO must stay compatible with its configuration.
     */
    @NonNull
    private final ModelMapper cliModelMapper;

    @NonNull
    private final CliModeChangePasswordGetUseCase useCase;

    @CliModeChangePasswordGetDocs
    @GetMapping(path = "/api/v3/cli_mode_change_passwords/{uuid}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> get(@PathVariable(name = "uuid") final String uuid) {
        log.info("[get] getting cli mode change password with uuid = '{}'", uuid);

        // The raw path string is passed to Identity.of without any local format check. Any
        // rejection of a bad uuid has to surface through the Result.
        final Result<CliModeChangePasswordModel> result =
                useCase.get(CliModeChangePasswordGetCommand.builder()
                        .identity(Identity.of(uuid))
                        .build()
                );

        // result.get() is read only inside the success branch, because a failed Result carries an
        // error instead of a model.
        if (result.isSuccess()) {
            final CliModeChangePasswordDto cliModeChangePasswordDto =
                    cliModelMapper.map(result.get(), CliModeChangePasswordDto.class);

            log.info("[get] returning = '{}'", cliModeChangePasswordDto);
            return ResponseEntity.ok().body(cliModeChangePasswordDto);
        }

        // The error path matches the other endpoints: the error code alone picks both the HTTP
        // status and the code field of the body.
        final net.dravevan.common.lang.Error error = result.error();
        final int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[get] returning code = '{}', error = '{}'", statusCode, error);
        return ResponseEntity.status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }
}
