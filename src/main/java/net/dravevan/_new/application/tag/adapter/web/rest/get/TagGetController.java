/*
 * Serves a single tag as JSON. The path uuid is wrapped in an Identity and the tag get use case
 * looks it up. A successful TagModel is converted to TagDto through the injected ModelMapper.
 * Failures go the same way as in the other tag controllers: the error code is resolved to a status
 * and an ErrorResponse is returned.
 */
package net.dravevan._new.application.tag.adapter.web.rest.get;

import java.util.Collections;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.tag.use_case.tag_get.TagGetCommand;
import net.dravevan._new.application.tag.use_case.tag_get.TagGetUseCase;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.tag.TagModel;

import org.modelmapper.ModelMapper;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for retrieving a tag by identity.
 *
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@RestController
public final class TagGetController {

    /**
     * If this mapper has been passed through TagsRestMappingConfigurer.configure, the mapping in
     * the success branch also runs that type map's post converter, which copies the identity's
     * uuid into the dto.
     */
    @NonNull
    private final ModelMapper modelMapper;
    @NonNull
    private final TagGetUseCase tagGetUseCase;

    @TagGetDocs
    @GetMapping(path = "/api/v3/tags/{uuid}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> get(@PathVariable("uuid") final String uuid) {
        log.info("[get] getting tag with uuid = '{}'", uuid);

        final Result<TagModel> result = tagGetUseCase.get(
                TagGetCommand.builder()
                        .identity(Identity.of(uuid))
                        .build()
        );

        if (result.isSuccess()) {
            final TagDto tagDto = modelMapper.map(result.get(), TagDto.class);

            log.info("[get] returning = '{}'", tagDto);

            return ResponseEntity
                    .ok()
                    .body(tagDto);
        } else {
            final var error = result.error();
            // The HTTP status is derived from the use case's error code rather than fixed here, so
            // the status for a failed lookup depends entirely on HttpStatusCodeResolver.
            final var statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[get] returning code = '{}', error = '{}'", statusCode, error);

            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(
                            error.getErrorCode(),
                            Collections.singletonList(error.getDetails()))
                    );
        }
    }
}
