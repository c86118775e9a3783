/*
 * Fetches every operation job for the command's operation uuid and type from the core API. It maps
 * each job to a JobModel, drops null mappings, sorts by job uuid then task uuid, and cuts one page
 * from the sorted list. The returned Result is always a success; failures propagate as exceptions.
 */
package net.dravevan._new.application.job.use_case.job_status_list;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.job.domain.JobModel;
import net.dravevan._new.infrastructure.rest.v2.data.api.Paginator;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Result;

import org.modelmapper.ModelMapper;
import org.springframework.data.domain.Pageable;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class JobStatusListUseCaseImpl implements JobStatusListUseCase {

    @NonNull
    private final ModelMapper mapper;
    @NonNull
    private final CoreApi coreApi;

    @Override
    public Result<Page<JobModel>> list(@NonNull final JobStatusListCommand command) {
        log.info("[list] getting job statuses with command = '{}'", command);

        // Null mapping results are dropped here, but a JobModel with a null job uuid or task uuid
        // still makes the sort below throw NullPointerException.
        List<JobModel> resultList = coreApi.getOpManagement()
                .findAllOperationJobs(command.getOperationUuid(), command.getOperationType())
                .stream().map(op -> mapper.map(op, JobModel.class)).filter(Objects::nonNull)
                .collect(Collectors.toList());

        // sort list by job uuid and then by task uuid
        final List<JobModel> sortedResult = resultList.stream()
                .sorted(Comparator.comparing(JobModel::getJobUuid).thenComparing(JobModel::getTaskUuid))
                .collect(Collectors.toCollection(LinkedList::new));

        final Result<Page<JobModel>> result = applyPaginationToResult(sortedResult, command.getPageable());

        log.debug("[list] returning '{}'", result);
        return result;
    }

    /**
     * Both branches report the full list size as the Paginator total. A null pageable returns
     * everything as page 0 with a page size equal to that total.
     */
    private Result<Page<JobModel>> applyPaginationToResult(final List<JobModel> resultList, Pageable pageable) {
        if (Objects.nonNull(pageable)) {
            final List<JobModel> pagedResults;
            // An offset at or past the list size yields an empty page. For example, 25 items with
            // page number 3 of size 10 (offset 30) give no entries and a total of 25.
            if (pageable.getOffset() < resultList.size()) {
                // return paged results
                if (pageable.getPageSize() == resultList.size()) {
                    pagedResults = resultList;
                } else {
                    // The end index is capped at the list size. For example, 25 items with page
                    // number 2 of size 10 give offset 20 and subList(20, 25), which is five items
                    // backed by the sorted list.
                    pagedResults = resultList.subList((int) pageable.getOffset(), Math.min((int) pageable.getOffset() + pageable.getPageSize(), resultList.size()));
                }
            } else {
                // return nothing
                pagedResults = Collections.emptyList();
            }
            return Result.success(new Page<>(pagedResults,
                    new Paginator(resultList.size(), pageable.getPageNumber(), pageable.getPageSize())));
        } else {
            // return all results
            return Result.success(new Page<>(resultList, new Paginator(resultList.size(), 0, resultList.size())));
        }
    }
}
