/*
 * Serves a GET request that looks up a push operation result by the uuid in the path. The uuid is
 * wrapped into a command for the result use case. A successful result is mapped by ModelMapper
 * onto the response DTO and returned as 200. A failed result's error code is turned into an HTTP
 * status and returned with an error body.
 */
package net.dravevan._new.application.push.adapter.web.rest.get_op_result;

import java.util.Collections;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.application.push.use_case.preset_get_result.PushOperationResultGetCommand;
import net.dravevan._new.application.push.use_case.preset_get_result.PushOperationResultGetUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RestController
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class PushOperationResultGetController {

    @NonNull ModelMapper pushOperationModelMapper;

    @NonNull PushOperationResultGetUseCase pushOperationResultGetUseCase;

    @PushOperationGetDocs
    @GetMapping(path = "/api/v3/jobs/push/{uuid}/result", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> get(@PathVariable(name = "uuid") final String uuid) {
        log.info("[get] getting push operation result by uuid = '{}'", uuid);

        // The path value is passed to Identity.of exactly as received; this method does no check
        // of its own on it.
        Result<PushPresetModel> result = pushOperationResultGetUseCase.getPushPresetResult(
                PushOperationResultGetCommand.builder()
                        .identity(Identity.of(uuid))
                        .build());

        if (result.isSuccess()) {
            PushOperationGetResponse pushOperationGetResponse = pushOperationModelMapper.map(
                    result.get(),
                    PushOperationGetResponse.class);

            log.info("[get] returning = '{}'", pushOperationGetResponse);

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .body(pushOperationGetResponse);
        } else {
            net.dravevan.common.lang.Error error = result.error();
            // The error code alone decides the status, and the details string becomes the single
            // entry of the error body's list.
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[get] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

}
