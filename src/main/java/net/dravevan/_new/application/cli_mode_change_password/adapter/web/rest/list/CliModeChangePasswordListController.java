/*
 * Answers a paged, filtered HTTP GET over cli mode change passwords. Query parameters bind into
 * CliModeChangePasswordFilterDto, and Spring builds the Pageable from the paging parameters. Both
 * go in one command to the list use case. On success, each model in the returned Page is mapped
 * with ModelMapper to the DTO shared with the single-item endpoint. The mapped DTOs are wrapped
 * together with the page's paginator in a CliModeChangePasswordListDto and returned with 200. On
 * failure, the error code picks the status and fills an ErrorResponse, exactly as in the delete
 * and get controllers.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.list;

import io.swagger.v3.oas.annotations.Parameter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ErrorResponse;
import net.dravevan._new.HttpStatusCodeResolver;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get.CliModeChangePasswordDto;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_list.CliModeChangePasswordListUseCase;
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
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CliModeChangePasswordListController {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordListController.class);

    @NonNull
    private final ModelMapper cliModelMapper;

    @NonNull
    private final CliModeChangePasswordListUseCase useCase;

    @CliModeChangePasswordListDocs
    @PageableWithoutSort
    @GetMapping(path = "/api/v3/cli_mode_change_passwords", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<?> list(@ModelAttribute(name = "filter") @ParameterObject final CliModeChangePasswordFilterDto filter,
                                  @Parameter(hidden = true) final Pageable pageable) {
        log.info("[list] getting credentials by filter = '{}'", filter);

        // The password and description filters are passed as bound, without local checks. How they
        // narrow the results, and what happens when they are empty, is decided by the use case.
        final Result<Page<CliModeChangePasswordModel>> result =
                useCase.list(CliModeChangePasswordListCommand.builder()
                        .passwords(filter.getPasswords())
                        .descriptions(filter.getDescriptions())
                        .pageable(pageable)
                        .build()
                );

        if (result.isSuccess()) {
            // Mapping keeps the page's order. For a page of three models, the response list holds
            // three DTOs in the same positions. A LinkedList is used as the concrete list type.
            final List<CliModeChangePasswordDto> cliPasswordDtosList =
                    result.get().getList()
                            .stream()
                            .map(cliPasswordModel -> cliModelMapper.map(cliPasswordModel, CliModeChangePasswordDto.class))
                            .collect(Collectors.toCollection(LinkedList::new));

            // The paginator is copied from the use-case Page unchanged, so paging metadata always
            // matches the query that produced the items.
            final CliModeChangePasswordListDto listResponse =
                    new CliModeChangePasswordListDto(cliPasswordDtosList, result.get().getPaginator());

            log.info("[list] returning = '{}'", listResponse);
            return ResponseEntity.status(HttpStatus.OK)
                    .body(listResponse);
        }

        // Failures never reach the mapping code, because the Page is read only after isSuccess()
        // holds.
        final net.dravevan.common.lang.Error error = result.error();
        final int statusCode = HttpStatusCodeResolver.resolve(error.getErrorCode());

        log.warn("[list] returning code = '{}', error = '{}'", statusCode, error);
        return ResponseEntity.status(statusCode)
                .body(new ErrorResponse(error.getErrorCode(), Collections.singletonList(error.getDetails())));
    }
}
