/*
 * Lists credentials page by page: query parameters bind into a CredentialsFilterDto, Spring
 * supplies a Pageable, and both go into a list command for the use case. A successful Page of
 * CredentialsModel is converted item by item into CredentialDto and wrapped with the page's
 * paginator in a CredentialsListDto returned with 200. A failed Result becomes an ErrorResponse
 * whose status is resolved from its error code.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.list;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.credentials.adapter.web.rest.get.CredentialDto;
import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListCommand;
import net.dravevan._new.application.credentials.use_case.credentials_list.CredentialsListUseCase;
import net.dravevan._new.infrastructure.rest.v3.docs.PageableWithoutSort;
import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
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
@Slf4j
public final class CredentialsListController {

    @NonNull
    private final ModelMapper credentialsModelMapper;
    @NonNull
    private final CredentialsListUseCase credentialsListUseCase;

    /**
     * Shares the path /api/v3/credentials with the DELETE endpoint, and the HTTP method picks the
     * handler. Spring fills the Pageable from paging query parameters and hides it from the
     * generated docs, while the filter binds from the other query parameters.
     */
    @CredentialsListDocs
    @PageableWithoutSort
    @GetMapping(path = "/api/v3/credentials",
        produces = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<?> list(
        @ModelAttribute("filter") @ParameterObject CredentialsFilterDto credentialsFilterDto,
        @Parameter(hidden = true) Pageable pageable
    ) {

        log.info("[list] getting credentials by filter = '{}'", credentialsFilterDto);

        // The filter's usernames feed the command's names field; passwords, descriptions and the
        // Pageable pass through unchanged.
        CredentialsListCommand command = CredentialsListCommand.builder()
            .names(credentialsFilterDto.getUsernames())
            .passwords(credentialsFilterDto.getPasswords())
            .descriptions(credentialsFilterDto.getDescriptions())
            .pageable(pageable)
            .build();

        Result<Page<CredentialsModel>> result = credentialsListUseCase.list(command);

        if (result.isSuccess()) {
            // Conversion keeps the page's order, so a page of three models yields three DTOs in
            // the same sequence.
            var credentialsDtoList = result.get().getList().stream()
                .map(credentialsModel -> credentialsModelMapper.map(credentialsModel, CredentialDto.class))
                .collect(Collectors.toCollection(LinkedList::new));
            // The paginator is copied from the Page without change, so the paging metadata is
            // whatever the use case computed.
            var listCredentialsResponse = new CredentialsListDto(credentialsDtoList, result.get().getPaginator());
            log.info("[list] returning = '{}'", listCredentialsResponse);
            return ResponseEntity.status(HttpStatus.OK).body(listCredentialsResponse);
        } else {
            Error error = result.error();
            int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());
            log.warn("[list] returning code = '{}', error = '{}'", statusCode, error);
            return ResponseEntity
                .status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
        }
    }
}
