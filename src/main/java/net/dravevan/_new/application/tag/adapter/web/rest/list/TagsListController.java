/*
 * Lists tags page by page. Filter fields bound from the query string and the Pageable resolved by
 * Spring are packed into a TagListCommand. The tag list use case returns a Page of TagModel, and
 * each model is mapped to TagDto. The mapped list and the page's paginator are wrapped in
 * TagsListDto and returned with status 200. Failures become an ErrorResponse whose status comes
 * from HttpStatusCodeResolver.
 */
package net.dravevan._new.application.tag.adapter.web.rest.list;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.tag.adapter.web.rest.get.TagDto;
import net.dravevan._new.application.tag.use_case.tag_list.TagListCommand;
import net.dravevan._new.application.tag.use_case.tag_list.TagListUseCase;
import net.dravevan._new.infrastructure.rest.v3.docs.PageableWithoutSort;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.tag.TagModel;

import org.modelmapper.ModelMapper;
import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for listing tags.
 *
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@RestController
public final class TagsListController {

    /**
     * Called once per tag on the page; the uuid post converter registered by
     * TagsRestMappingConfigurer applies only if this mapper has been configured with it.
     */
    @NonNull
    private final ModelMapper tagModelMapper;
    @NonNull
    private final TagListUseCase tagListUseCase;

    /**
     * The Pageable parameter is hidden from the generated API parameters, but Spring still
     * resolves it from the request, and it reaches the use case unchanged, including any sort it
     * carries.
     */
    @TagsListDocs
    @PageableWithoutSort
    @GetMapping(path = "/api/v3/tags", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> list(@ModelAttribute("filter") @ParameterObject TagFilterDto filter, @Parameter(hidden = true) Pageable pageable) {
        log.info("[list] getting tags by filter = '{}'", filter);

        // Usage statistics are always turned off for this endpoint, and the filter's stripping
        // policies are passed on as the command's backup stripping policies.
        final Result<Page<TagModel>> result = tagListUseCase.list(
                TagListCommand.builder()
                        .names(filter.getNames())
                        .backupStrippingPolicies(filter.getStrippingPolicies())
                        .fetchUsageStatistics(false)
                        .pageable(pageable)
                        .build()
        );

        if (result.isSuccess()) {
            // Collecting into a LinkedList keeps the use case's page order, so the third tag of
            // the page becomes the third dto of the response.
            final List<TagDto> tagDtoList = result.get()
                    .getList()
                    .stream()
                    .map(tagModel -> tagModelMapper.map(tagModel, TagDto.class))
                    .collect(Collectors.toCollection(LinkedList::new));

            final TagsListDto tagsListDto = new TagsListDto(tagDtoList, result.get().getPaginator());

            log.info("[list] returning = '{}'", tagsListDto);

            return ResponseEntity
                    .status(HttpStatus.OK)
                    .body(tagsListDto);
        } else {
            final var error = result.error();
            final var statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

            log.warn("[list] returning code = '{}', error = '{}'", statusCode, error);

            return ResponseEntity
                    .status(statusCode)
                    .body(new ErrorResponse(
                            error.getErrorCode(),
                            Collections.singletonList(error.getDetails()))
                    );
        }
    }
}
