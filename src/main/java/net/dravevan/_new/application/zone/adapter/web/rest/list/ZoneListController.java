/*
 * Lists zones one page at a time. Query parameters bound into ZoneFilterDto, plus a Pageable, are
 * copied into a ZoneListCommand for the list use case, which returns a Page of ZoneModel. On
 * success each model is mapped to a ZoneDto, and the list is wrapped together with the page's
 * paginator in a ZoneListDto. On failure the error code selects the HTTP status, and the error is
 * returned in an ErrorResponse. Both fields must be non-null when the controller is built through
 * the Lombok builder.
 */
package net.dravevan._new.application.zone.adapter.web.rest.list;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.zone.adapter.web.rest.ZoneDto;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListCommand;
import net.dravevan._new.application.zone.use_case.zone_list.ZoneListUseCase;
import net.dravevan._new.infrastructure.rest.v3.docs.PageableWithoutSort;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Builder
public final class ZoneListController {

    private static final Logger log = LoggerFactory.getLogger(ZoneListController.class);

    @NonNull
    private final ModelMapper zoneRestModelMapper;
    @NonNull
    private final ZoneListUseCase zoneListUseCase;

    @ZoneListDocs
    @PageableWithoutSort
    @GetMapping(path = "/api/v3/zones", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> list(@ModelAttribute("filter") @ParameterObject ZoneFilterDto filter,
                                  @Parameter(hidden = true) Pageable pageable) {
        log.info("[list] getting zones by filter = '{}'", filter);
        // Every filter criterion is passed through exactly as bound, with no defaulting here, so a
        // criterion the client omitted reaches the use case as whatever the DTO holds.
        Result<Page<ZoneModel>> result = zoneListUseCase.list(
                ZoneListCommand.builder()
                        .names(filter.getNames())
                        .numbers(filter.getNumbers())
                        .descriptions(filter.getDescriptions())
                        .isDefault(filter.getIsDefault())
                        .proxyTypes(filter.getProxyTypes())
                        .pageable(pageable)
                        .build()
        );

        if (result.isSuccess()) {
            // Mapping keeps the page's order: a page holding three models yields a three-element
            // LinkedList in the same sequence.
            List<ZoneDto> zones = result.get().getList().stream()
                    .map(zoneModel -> zoneRestModelMapper.map(zoneModel, ZoneDto.class))
                    .collect(Collectors.toCollection(LinkedList::new));

            // The paginator is forwarded unchanged, so clients receive the use case's paging
            // metadata next to the mapped zones.
            ZoneListDto zoneListDto = new ZoneListDto(zones, result.get().getPaginator());
            log.info("[list] returning = '{}'", zoneListDto);

            return ResponseEntity.status(HttpStatus.OK)
                    .body(zoneListDto);
        } else {
            // The error response has the same shape as in the single-zone endpoint: the status is
            // resolved from the error code, and its details are wrapped in a one-element list.
            net.dravevan.common.lang.Error error = result.error();
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[list] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity.status(statusCode)
                    .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }

}
