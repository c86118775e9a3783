/*
 * Exposes an HTTP DELETE endpoint that turns a list of uuid strings into a delete command, hands
 * it to the tag delete use case and turns the use case's result into a response. On success it
 * answers 204 No Content with no body. On failure it resolves the error code to an HTTP status and
 * returns the error details in an ErrorResponse body.
 */
package net.dravevan._new.application.tag.adapter.web.rest.delete;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteCommand;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCase;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCaseResult;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for deleting tags.
 *
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@RestController
public final class TagDeleteController {

    @NonNull
    private final TagDeleteUseCase tagDeleteUseCase;

    @TagDeleteDocs
    @DeleteMapping(path = "/api/v3/tags", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> delete(@RequestParam("uuids") final List<String> uuids) {
        log.info("[delete] deleting tag(s) with uuid(s) = '{}'", uuids);

        // Each uuid string is wrapped with Identity.of and collected into a set, so entries that
        // are equal under Identity's equality collapse to one and the request order is not kept.
        final Result<TagDeleteUseCaseResult> result = tagDeleteUseCase.delete(
                TagDeleteCommand.builder()
                        .identities(uuids.stream().map(Identity::of).collect(Collectors.toSet()))
                        .build()
        );

        if (result.isSuccess()) {
            log.info("[delete] tag(s) successfully deleted");
            return ResponseEntity.noContent().build();
        } else {
            final var error = result.error();
            final var statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[delete] returning code = '{}', error = '{}'", statusCode, error);

            // The body holds the error code and a one-element list containing the details, so
            // clients always receive a list even though the use case reports a single error.
            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(
                            error.getErrorCode(),
                            Collections.singletonList(error.getDetails()))
                    );
        }
    }
}
